package app.scripting

/**
 * A JavaScript function of a profile could not be run or gave a result of an unexpected type.
 */
class JavaScriptException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
