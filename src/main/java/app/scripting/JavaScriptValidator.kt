/*
 * Lints a script function with JSHint running inside a Rhino engine and returns the problems as
 * text. The Rhino context and a scope loaded with the bundled jshint-rhino.js asset are built
 * lazily on first use and reused for later calls. Each call quotes the code into a source array,
 * declares the used property and metadata names as predefined, fills the wrapper template, runs it
 * and reads back errorMessages.
 */
package app.scripting

import android.content.res.Resources
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

class JavaScriptValidator(
    private val androidResources: Resources,
    private val javascriptMetadata: JavaScriptMetadata,
    deviceProfile: DeviceProfile,
) {
    private val allProperties = deviceProfile.properties
    /**
     * Context.enter ties the context to the thread that first touches this property.
     */
    private val context: Context by lazy {
        Context.enter()
    }
    private val scope: ScriptableObject by lazy {
        // Safe standard objects leave out Java class access; JSHint is evaluated once into this
        // scope, which then holds the JSHINT function.
        val scope: ScriptableObject = context.initSafeStandardObjects()
        androidResources.assets.open("jshint-rhino.js")
            .bufferedReader().use {
                context.evaluateReader(scope, it, "jshint-rhino.js", 1, null)
            }
        scope
    }

    /**
     * Validate the input against the JSHint validator and provides the output.
     *
     * @return Error output from JSHint, or null if there is none.
     */
    fun validate(
        javaScriptFunction: JavaScriptFunction,
        accessibleProperties: Collection<DeviceProperty> = allProperties
    ): String? {
        // Each source line becomes a quoted element of the JSHint source array
        val source = javaScriptFunction.code.orEmpty().split("\n")
            .map { it.replace("\\", "\\\\").replace("'", "\\'") }
            .joinToString(",\n  ") { "'$it'" }
        val deviceSpecificProperties = accessibleProperties.map { it.name }

        // Example: properties temp and mode give temp, mode and the metadata keywords such as
        // IS_DEBUG_MODE_ACTIVE; only the names the function uses are kept.
        val allPredefinedVariables = deviceSpecificProperties + javascriptMetadata.propertyNames
        // Only the variables used by the function are declared as predefined
        val predefinedVariables = javaScriptFunction.getSubsetOfVariablesUsedInFunction(allPredefinedVariables)
            .joinToString(",\n  ") { "$it: true" }

        val finalizedScript = JSHINT_WRAPPER_TEMPLATE
            .replace("//SOURCE//", source)
            .replace("//PREDEFINED//", predefinedVariables)

        context.evaluateString(scope, finalizedScript, "input", 1, null)
        // Blank lines and repeated messages are dropped, lines are joined with the platform
        // separator, and an empty result becomes null.
        return scope.get("errorMessages")?.toString().orEmpty()
            .lineSequence()
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(System.lineSeparator())
            .ifBlank { null }
    }

    companion object {
        /**
         * The //SOURCE// and //PREDEFINED// markers are replaced as plain text, and errorMessages
         * stays a global in the shared scope for validate to read.
         */
        private const val JSHINT_WRAPPER_TEMPLATE =
            """var source = [ 
  //SOURCE// 
];
var options = {
  undef: true, // This option prohibits the use of explicitly undeclared variables.
  unused: true, // This option warns when you define and never use your variables.
  asi: true, // This option suppresses warnings about missing semicolons
  moz: true // This options tells JSHint that your code uses Mozilla JavaScript extensions.
};
var predefined = { 
  //PREDEFINED// 
};

var errorMessages = "";
JSHINT(source, options, predefined);
JSHINT.errors.forEach(error => errorMessages += 
  "Line " + error.line + " ('" + error.evidence + "'): " + error.reason + "\n"
)"""
    }
}
