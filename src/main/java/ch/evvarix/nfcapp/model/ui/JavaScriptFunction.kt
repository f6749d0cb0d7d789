package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidJavascript
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/**
 * The body of a JavaScript function given in a UI profile (written there as a plain string).
 */
@ValidJavascript
class JavaScriptFunction @JsonCreator(mode = JsonCreator.Mode.DELEGATING) constructor(@get:JsonValue val code: String) {

    /** The names among the given ones that the function's code uses as identifiers. */
    fun getSubsetOfVariablesUsedInFunction(variables: Collection<String>): Set<String> {
        val text = code
        return variables.filterTo(LinkedHashSet()) { Regex("(?<![\\w$.])" + Regex.escape(it) + "(?![\\w$])").containsMatchIn(text) }
    }

    /** The names the function's code uses as variables (identifiers outside string literals, not after a '.'). */
    fun determineUsedVariables(): Set<String> {
        val withoutStrings = code.replace(STRING_LITERAL, " ")
        return IDENTIFIER.findAll(withoutStrings).map { it.value }.filterNot { it in KEYWORDS }.toCollection(LinkedHashSet())
    }

    override fun toString(): String = code

    private companion object {
        val STRING_LITERAL = Regex("\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'")
        val IDENTIFIER = Regex("(?<![\\w$.])[A-Za-z_$][\\w$]*")
        val KEYWORDS = setOf(
            "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do",
            "else", "enum", "export", "extends", "finally", "for", "function", "if", "import", "in",
            "instanceof", "new", "return", "super", "switch", "this", "throw", "try", "typeof", "var",
            "void", "while", "with", "yield", "let", "static", "await", "implements", "interface",
            "package", "private", "protected", "public", "null", "true", "false"
        )
    }
}
