package ch.evvarix.nfcapp.cloud

import serialization.JsonModel
import java.util.regex.Pattern

@JsonModel
class ReportApiInnerError(val timestamp: String,
                          val message: String,
                          val templateName: String,
                          val errorDetails: String) {

	val detailMessage: String
		get() = "Error: '$message'. Template: '$templateName'.$missingProperties Detail message: '$errorDetails'"

	/**
	 * Collects every matched property name, in order. For example, "x data.get('a') y
	 * data.path('b')" gives " Possibly missing parameters: 'a', 'b'.". With no match the result is
	 * empty.
	 */
	private val missingProperties: String
		get() {
			val matcher = PATTERN_ERROR.matcher(errorDetails)
			val parameters= mutableListOf<String>()
			while (matcher.find()) {
				parameters += matcher.group(GROUP_PROPERTY_NAME) ?: ""
			}

			return if (parameters.isNotEmpty())
				" Possibly missing parameters: ${parameters.joinToString(", ") { "'$it'" } }."
			else
				""
		}

	companion object {
		/**
		 * We try to extract the missing property names that may be the root cause for the error.
		 * These are found in the inner error message of the form
		 * '...[reporting error data.get('dataprofileId')]...' or
		 * 'at <Anonymous> (reporting error: data.path('dataprofileId')'
		 */
		private val PATTERN_ERROR = Pattern.compile("[^A-Za-z_]data\\.(get|path)\\('([^']+)'\\)")
		/**
		 * Group 2 is the quoted name; group 1 is get or path. The leading class needs a
		 * non-identifier character before "data", so "mydata.get('a')" and "data" at the start of
		 * the text do not match.
		 */
		private const val GROUP_PROPERTY_NAME = 2
	}
}
