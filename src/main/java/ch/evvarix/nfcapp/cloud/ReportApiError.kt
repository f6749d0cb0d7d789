/*
 * Jackson model of the report API's error body, whose message field may itself hold JSON for an
 * inner error.
 */
package ch.evvarix.nfcapp.cloud

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import serialization.JsonModel
import java.io.IOException

@JsonModel
class ReportApiError( val timestamp: String,
                      val status: Int,
                      val error: String,
					  val message: String,
					  val path: String ) {

	/**
	 * Parses message as ReportApiInnerError and returns its detailMessage, or else the raw
	 * message.
	 */
	val detailMessage: String
		get() {
			val error = try {
				jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
						.readValue(message, ReportApiInnerError::class.java)
			} catch (e: IOException) {
				null
			}
			return error?.detailMessage ?: this.message
		}
}
