/*
 * Turns the XML of a device profile into a DeviceProfile, a DeviceProperty for each property
 * element and a BrokeredSlave for each brokeredSlave element. The reader parses the root, reads
 * all properties first, then resolves each brokered slave's serialProperty and mirroredProperty
 * names against those properties. Failures inside the try are raised as
 * EepromOnlyParameterException.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.raw.SerialNumber
import com.google.common.io.ByteSource
import org.w3c.dom.Element
import java.math.BigDecimal

/**
 * Reads a device profile (XML):
 *
 * ```
 * <deviceProfile headerVersion="1" dataVersion="1">
 *   <subprofile name="DDV01000001" version="1.0"/>
 *   <property name="Setpoint" type="INTEGER" accessMode="BOTH" address="32" length="2" factor="0.1" .../>
 *   <brokeredSlave slaveType="MID_SENSOR" serialProperty="..." dataProfileName="..." dataProfileVersion="...">
 *     <mirroredProperty name="..."/>
 *   </brokeredSlave>
 * </deviceProfile>
 * ```
 * The attributes of a property are the members of [DeviceProperty]; numbers may be given in hex (0x..). A
 * defaultValue is read as a value of the property's type (BigDecimal, String or SerialNumber).
 */
class DeviceProfileReader(private val xmlParserFactory: XmlParserFactory) {

    /**
     * Parsing the root happens outside the try, so errors from parseRoot reach the caller
     * unwrapped.
     */
    @Throws(EepromOnlyParameterException::class)
    fun read(name: String, source: ByteSource, profileSource: DeviceProfile.ProfileSource): DeviceProfile {
        val root = xmlParserFactory.parseRoot(name, source)
        try {
            if (root.tagName != "deviceProfile") {
                throw ProfileMessageException("'$name' is not a device profile (root element '${root.tagName}')")
            }
            // Properties must be read before brokered slaves, which look them up by name; with
            // duplicate names the last one wins in the map.
            val properties = root.children("property").map { readProperty(it) }
            val propertiesByName = properties.associateBy { it.name }
            val subprofiles = root.children("subprofile").map { DataProfileId(it.required("name"), it.required("version")) }
            val brokeredSlaves = root.children("brokeredSlave").map { slave ->
                fun property(propertyName: String) = propertiesByName[propertyName]
                    ?: throw ProfileMessageException("brokered slave in '$name' names unknown property '$propertyName'")
                // An unknown slaveType makes valueOf throw IllegalArgumentException, which the
                // RuntimeException catch below wraps.
                BrokeredSlave(
                    SlaveType.valueOf(slave.required("slaveType")),
                    property(slave.required("serialProperty")),
                    slave.children("mirroredProperty").map { property(it.required("name")) },
                    DataProfileId(slave.required("dataProfileName"), slave.required("dataProfileVersion")),
                )
            }
            return DeviceProfile(
                name, profileSource,
                parseInt(root.required("headerVersion")), parseInt(root.required("dataVersion")),
                // the (first) subprofile is the data profile the cloud knows the device's data by
                properties, subprofiles, brokeredSlaves, subprofiles.firstOrNull(),
            )
        } catch (e: EepromOnlyParameterException) {
            // Rethrown unchanged so that it is not wrapped a second time by the next catch.
            throw e
        } catch (e: RuntimeException) {
            // Missing attributes, bad numbers, unknown enum names and bad booleans all end here
            // with the profile name in the message.
            throw EepromOnlyParameterException("invalid device profile '$name': ${e.message}", e)
        }
    }

    private fun readProperty(element: Element): DeviceProperty {
        // DOM getAttribute returns an empty string for an absent attribute, so an empty value
        // counts as not given.
        fun opt(attribute: String): String? = element.getAttribute(attribute).takeIf { it.isNotEmpty() }
        fun optInt(attribute: String): Int? = opt(attribute)?.let { parseInt(it) }
        // Only "true" or "false" are accepted; any other text throws and fails the whole profile.
        fun flag(attribute: String): Boolean = opt(attribute)?.toBooleanStrict() ?: false
        val type = PropertyType.valueOf(element.required("type"))
        // Each absent attribute falls back to the same default as the DeviceProperty constructor,
        // so "address" missing gives -1 and "factor" missing gives 1.
        return DeviceProperty(
            name = element.required("name"),
            type = type,
            accessMode = PropertyAccessMode.valueOf(opt("accessMode") ?: PropertyAccessMode.EEPROM.name),
            address = optInt("address") ?: -1,
            length = optInt("length") ?: 0,
            isSigned = flag("signed"),
            isReadOnly = flag("readOnly"),
            factor = opt("factor")?.let { BigDecimal(it) } ?: BigDecimal.ONE,
            offset = opt("offset")?.let { BigDecimal(it) } ?: BigDecimal.ZERO,
            defaultValue = opt("defaultValue")?.let { when (type) { PropertyType.STRING -> it; PropertyType.SERIAL -> SerialNumber.parse(it); else -> BigDecimal(it) } },
            nfcSilenceValue = opt("nfcSilenceValue"),
            description = opt("description"),
            eepromDataBlockIndex = optInt("eepromDataBlockIndex") ?: 0,
            modelId = optInt("modelId") ?: -1,
            readOperation = optInt("readOperation"),
            writeOperation = optInt("writeOperation"),
            stringEncoderDecoder = opt("stringEncoding")?.let { StringPropertyEncoderDecoder.valueOf(it) } ?: StringPropertyEncoderDecoder.ISO_8859_1,
            cloudUploadType = opt("cloudUploadType")?.let { BaseType.valueOf(it) },
            devicePropertyId = optInt("devicePropertyId"),
            isPublishedInCloud = flag("publishedInCloud"),
            isPrivacyRelevant = flag("privacyRelevant"),
            softwareModuleVersionKey = opt("softwareModuleVersionKey"),
            isCloseNfcConnectionOnWrite = flag("closeNfcConnectionOnWrite"),
        )
    }

    private fun Element.children(tag: String): List<Element> {
        // getElementsByTagName searches all descendants, so the filter keeps only direct children;
        // otherwise property-like elements nested deeper would be read at the wrong level.
        val nodes = getElementsByTagName(tag)
        return (0 until nodes.length).map { nodes.item(it) as Element }.filter { it.parentNode == this }
    }

    /**
     * An empty attribute is treated like a missing one and fails with IllegalArgumentException.
     */
    private fun Element.required(attribute: String): String =
        getAttribute(attribute).takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("<$tagName> without attribute '$attribute'")

    /**
     * Hex with either prefix case is read base 16, e.g. "0x20" gives 32 and "0X1F" gives 31; a
     * value beyond Int range throws NumberFormatException.
     */
    private fun parseInt(text: String): Int =
        if (text.startsWith("0x", ignoreCase = true)) text.substring(2).toInt(16) else text.toInt()
}
