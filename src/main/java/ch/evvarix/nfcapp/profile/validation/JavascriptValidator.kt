/*
 * Bean Validation validator that runs a JavaScript function through the syntax checker. On an
 * error, it replaces the default violation with a single message carrying the checker's error
 * text. That text is escaped the same way as in DisplayParameterValidator's reporter, so braces or
 * dollar signs in it are not read as template expressions.
 */
package ch.evvarix.nfcapp.profile.validation

import app.scripting.JavaScriptValidator

import ch.evvarix.nfcapp.model.ui.JavaScriptFunction

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * Validates JavaScript source code
 */
class JavascriptValidator(private val syntaxChecker: JavaScriptValidator) :
    ConstraintValidator<ValidJavascript, JavaScriptFunction> {

    override fun initialize(constraintAnnotation: ValidJavascript) {}

    override fun isValid(
        javascriptFunction: JavaScriptFunction,
        context: ConstraintValidatorContext
    ): Boolean {
        context.disableDefaultConstraintViolation()

        val valid: Boolean
        // A null result means the checker found no syntax error.
        val error = syntaxChecker.validate(javascriptFunction)
        if (error != null) {
            valid = false
            context.buildConstraintViolationWithTemplate("JavaScript syntax error(s):\n${escapeMessageTemplate(error.toString())}")
                .addConstraintViolation()
        } else {
            valid = true
        }
        return valid
    }

    private fun escapeMessageTemplate(text: String): String =
        text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("\$", "\\\$")
}
