/*
 * Reads and writes the whole component tree as one JSON file using Jackson. The Kotlin module is
 * registered so data classes with default arguments can be bound. The Context constructor places
 * the file in the app's private files directory, indents the output and leaves out null fields.
 * load returns an empty instance when the file is missing or unreadable, so callers start with
 * empty data. save logs write errors and does not rethrow them.
 */
package reusable.text

import android.content.Context
import ch.ergon.android.util.LogManager
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class ReusableTextComponentStore(
    private val file: File,
    private val objectMapper: ObjectMapper
) {

    companion object {
        private val logger = LogManager.TagLogger(ReusableTextComponentStore::class.java)
    }

    constructor(context: Context) : this(
        File(context.filesDir, "reusable_text_components.json"),
        ObjectMapper().apply {
            registerKotlinModule()
            configure(SerializationFeature.INDENT_OUTPUT, true)
            setSerializationInclusion(JsonInclude.Include.NON_NULL)
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) // Unknown properties in the stored file are ignored.
        }
    )

    /** Load the reusable text components from storage. */
    fun load(): ReusableTextComponents {
        try {
            logger.debug("Reading reusable text components from %s", file)
            // Malformed JSON also falls into the IOException branch, because Jackson's parse
            // exceptions are IOExceptions.
            return objectMapper.readValue(file, ReusableTextComponentsTypeReference())
        } catch (e: FileNotFoundException) {
            logger.debug("File does not exist. Initializing reusable text components to empty set.")
            return ReusableTextComponents()
        } catch (e: IOException) {
            logger.error("Failed to load reusable text components from $file: $e. Initializing to empty set.")
            return ReusableTextComponents()
        }
    }

    /** Save the reusable text components to storage. */
    fun save(reusableTextComponents: ReusableTextComponents) {
        try {
            logger.debug("Writing reusable text components to %s", file)
            // writeValue replaces the whole file with the current state.
            objectMapper.writeValue(file, reusableTextComponents)
        } catch (e: IOException) {
            logger.error("Failed to store reusable text components from $file: $e")
        }
    }

    /**
     * The named subclass keeps the generic type argument that a plain class literal would lose.
     */
    class ReusableTextComponentsTypeReference : TypeReference<ReusableTextComponents>()

}
