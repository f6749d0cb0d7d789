/*
 * Lets a workflow configuration in JSON be either a full definition or a string naming one that is
 * already known. Full definitions go to the wrapped default deserializer and are then registered
 * in the injected UiProfileImportRegistry. Strings are only looked up in that registry, so a
 * reference resolves only if a workflow of that name was registered before it is read.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DatabindException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import java.io.IOException

internal class ConfigurableWorkflowConfigurationDeserializer(
        private val defaultDeserializer: JsonDeserializer<*>
) : StdDeserializer<ConfigurableWorkflowConfiguration>(ConfigurableWorkflowConfiguration::class.java), ResolvableDeserializer {

    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): ConfigurableWorkflowConfiguration {
        // Looked up with the registry class's name as the injectable id; the non-null cast throws
        // if no UiProfileImportRegistry is injected.
        val registry = ctxt.findInjectableValue(UiProfileImportRegistry::class.java.name, null, null) as UiProfileImportRegistry

        // Any token other than a JSON string, such as the start of an object, is parsed as a full
        // definition and registered so later string references can find it.
        return if (p.currentToken() != JsonToken.VALUE_STRING) {
            val workflow = defaultDeserializer.deserialize(p, ctxt) as ConfigurableWorkflowConfiguration
            registry.registerWorkflow(workflow)
            workflow
        } else {
            // A string token is a reference, and an unknown name stops deserialization with an
            // IOException that carries the name.
            val importName = p.valueAsString!!
            registry.findWorkflow(importName)
                    ?: throw IOException(String.format("No workflow with name '%s' is defined", importName))
        }
    }

    /**
     * Forwards resolution to the wrapped deserializer so it is ready before deserialize delegates
     * to it; the cast throws if the wrapped deserializer does not implement
     * ResolvableDeserializer.
     */
    @Throws(DatabindException::class)
    override fun resolve(ctxt: DeserializationContext) {
        (defaultDeserializer as ResolvableDeserializer).resolve(ctxt)
    }
}
