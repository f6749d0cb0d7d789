/*
 * Reads display parameters so a document can define each parameter once as an object and refer to
 * it elsewhere by name as a plain string. Object definitions go through the wrapped builder
 * deserializer. Each is recorded in a map kept as a reader attribute and registered with the
 * injected import registry. String references are looked up in that map first, then in the
 * registry. The reader must first go through withDisplayParameterMap, because
 * getDisplayParameterMap casts the attribute to a non-null map and fails when it is absent.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectReader
import com.fasterxml.jackson.databind.deser.BuilderBasedDeserializer
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import java.io.IOException
import java.util.HashMap

class DisplayParameterDeserializer(private val delegate: BuilderBasedDeserializer) :
        StdDeserializer<DisplayParameter>(DisplayParameter::class.java), ResolvableDeserializer {

    companion object {
        /** Attaches the map that collects the parameters defined during one read. */
        fun withDisplayParameterMap(reader: ObjectReader): ObjectReader {
            // The map is created once per call, so every read through the returned reader shares
            // it, and a name defined in an earlier read counts as a duplicate in a later one.
            return reader.withAttribute("displayParameterMap", HashMap<String, DisplayParameter?>())
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getDisplayParameterMap(ctx: DeserializationContext): MutableMap<String, DisplayParameter?> {
        return ctx.getAttribute("displayParameterMap") as MutableMap<String, DisplayParameter?>
    }

    override fun deserialize(p: JsonParser, context: DeserializationContext): DisplayParameter {
        val displayParameterMap = getDisplayParameterMap(context)
        // The registry must be supplied as an injectable value keyed by the class name; otherwise
        // the cast fails.
        val displayParameterRegistry = context.findInjectableValue(UiProfileImportRegistry::class.java.name, null, null) as UiProfileImportRegistry
        // A string token such as "speed" is a reference, and any other token starts a full
        // definition.
        return when (p.currentToken()) {
            JsonToken.VALUE_STRING -> {
                val name = p.valueAsString
                // Definitions from the current read win over names already in the registry; if
                // neither knows the name, reading stops with an IOException naming it.
                displayParameterMap[name]
                        ?: displayParameterRegistry.findByName(name!!)
                        ?: throw IOException(String.format("No parameter with name '%s' is defined", name))
            }
            else -> {
                val displayParameter = delegate.deserialize(p, context) as DisplayParameter
                val name = displayParameter.name!!
                // put returns the value it replaced, so a second definition under the same name is
                // detected only after it has overwritten the first in the map.
                if (displayParameterMap.put(name, displayParameter) != null) {
                    throw JsonMappingException(p, String.format("duplicate definition of parameter '%s'", name))
                }
                // Registration comes after the duplicate check, so the registry never receives a
                // name already defined through this map.
                displayParameterRegistry.register(displayParameter)
                return displayParameter
            }
        }
    }

    /**
     * Forwarding lets the delegate set up its property deserializers before its first use.
     */
    override fun resolve(ctxt: DeserializationContext) {
        delegate.resolve(ctxt)
    }
}
