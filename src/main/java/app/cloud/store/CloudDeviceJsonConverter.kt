/*
 * Converts a CloudDevice to and from the JSON string stored by DBFlow, using one lazily built
 * Jackson mapper for both directions. Writing leaves out null properties and writes dates as text,
 * not timestamps. Reading accepts either a plain JSON object or an array whose second element
 * holds the device, and ignores properties the class lacks. Any Jackson failure is logged and
 * rethrown as ConversionException.
 */
package app.cloud.store

import com.raizlabs.android.dbflow.converter.TypeConverter
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.ergon.android.util.LogManager
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.IOException

class CloudDeviceJsonConverter : TypeConverter<String, CloudDevice>() {

    /**
     * Built on first use and then shared by getDBValue and getModelValue, so both directions
     * always use the same settings.
     */
    private val mapper by lazy {
        ObjectMapper().apply {
            registerKotlinModule()
            configure(SerializationFeature.INDENT_OUTPUT, false)
            disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            setSerializationInclusion(JsonInclude.Include.NON_NULL)
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
    }

    override fun getDBValue(device: CloudDevice?): String {
        try {
            return mapper.writeValueAsString(device)
        } catch (e: JsonProcessingException) {
            log.exception(e, "Could not map cloud device to JSON")
            throw ConversionException(e)
        }
    }

    override fun getModelValue(json: String?): CloudDevice? {
        // A null column value stays null and never reaches Jackson.
        if (json == null) return null
        try {
            val node = mapper.readTree(json)
            // The tree is read first to pick the shape: for an array such as ["x", {...}] only the
            // element at index 1 is mapped, and any other node is mapped as a whole.
            return if (node.isArray) mapper.readValue(mapper.treeAsTokens(node[1]), CloudDeviceArrayElementType())
                else mapper.readValue(mapper.treeAsTokens(node), CloudDeviceTypeReference())
        } catch (e: IOException) {
            log.exception(e, "Could not map cloud device to JSON")
            throw ConversionException(e)
        }
    }

    private class CloudDeviceArrayElementType : TypeReference<CloudDevice>()

    private class CloudDeviceTypeReference : TypeReference<CloudDevice>()

    companion object {
        private val log = LogManager.TagLogger(CloudDeviceJsonConverter::class.java)
    }
}
