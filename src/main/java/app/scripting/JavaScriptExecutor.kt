package app.scripting

import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptRuntime
import org.mozilla.javascript.Undefined
import java.math.BigDecimal

/**
 * Runs the JavaScript functions of a UI profile (function bodies) with Rhino. The given variables
 * are the function's globals; numbers go in and come out as BigDecimal.
 */
class JavaScriptExecutor {

    /**
     * Runs [function] and converts its result to [clazz] (String, Boolean or BigDecimal).
     *
     * @return the result, null when there is no function or it returns null/undefined
     */
    @Throws(JavaScriptException::class)
    fun <T> execute(variables: Map<String, Any?>, function: JavaScriptFunction?, clazz: Class<T>): T? {
        val result = run(variables, function) ?: return null
        val value: Any = when {
            clazz == String::class.java -> ScriptRuntime.toString(result)
            clazz == java.lang.Boolean::class.java || clazz == java.lang.Boolean.TYPE ->
                result as? Boolean ?: throw JavaScriptException("JavaScript function returned '$result' (expected true/false)")
            clazz == BigDecimal::class.java ->
                toJava(result) as? BigDecimal ?: throw JavaScriptException("JavaScript function returned '$result' (expected a number)")
            else -> toJava(result) ?: return null
        }
        if (!clazz.isPrimitive && !clazz.isInstance(value)) {
            throw JavaScriptException("JavaScript function returned '$value' (expected ${clazz.simpleName})")
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /**
     * Runs [function], which returns an object of name -> value.
     *
     * @return the object's entries, empty when there is no function or it returns null/undefined
     */
    @Throws(JavaScriptException::class)
    fun executeMap(variables: Map<String, Any?>, function: JavaScriptFunction?): Map<String, Any?> {
        val result = run(variables, function) ?: return emptyMap()
        if (result !is NativeObject) {
            throw JavaScriptException("JavaScript function returned '$result' (expected an object)")
        }
        return result.ids.associate { id -> id.toString() to toJava(result.get(id.toString(), result)) }
    }

    private fun run(variables: Map<String, Any?>, function: JavaScriptFunction?): Any? {
        val code = function?.code ?: return null
        val context = Context.enter()
        try {
            context.optimizationLevel = -1
            context.languageVersion = Context.VERSION_ES6
            val scope = context.initSafeStandardObjects()
            for ((name, value) in variables) {
                scope.put(name, scope, toJavaScript(value))
            }
            val result = context.evaluateString(scope, "(function() {\n$code\n})()", "function", 0, null)
            return if (result == null || result is Undefined) null else result
        } catch (e: RhinoException) {
            throw JavaScriptException("JavaScript error: ${e.message}, injected variables: $variables", e)
        } finally {
            Context.exit()
        }
    }

    private fun toJavaScript(value: Any?): Any? = when (value) {
        null -> null
        is Number -> value.toDouble()
        is Boolean, is String -> value
        else -> value.toString()
    }

    private fun toJava(value: Any?): Any? = when (value) {
        null, is Undefined -> null
        is Boolean -> value
        is CharSequence -> value.toString()
        is Number -> value.toDouble().takeIf { it.isFinite() }?.let { BigDecimal(ScriptRuntime.numberToString(it, 10)) }
            ?: throw JavaScriptException("JavaScript function returned '$value' (not a finite number)")
        else -> Context.jsToJava(value, Any::class.java)
    }
}
