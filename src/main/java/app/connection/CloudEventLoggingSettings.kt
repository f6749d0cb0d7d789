/*
 * Holds whether cloud event logging is on, plus an optional context. Equality and hashing go by
 * value, so separately built settings with equal flags and equal context strings compare equal.
 * The companion offers shared disabled and enabled instances, and any settings it builds with a
 * context are always enabled.
 */
package app.connection

class CloudEventLoggingSettings(val enabled: Boolean, val context: LoggingContext? = null) {
	interface LoggingContext {
		val value: String
	}

	companion object {
		val disabled = CloudEventLoggingSettings(enabled = false)
		val enabled = CloudEventLoggingSettings(enabled = true)

		/**
		 * The string is wrapped in SimpleLoggingContext, so two calls with the same string give
		 * equal settings.
		 */
		fun fromContextString(context: String) = fromContext(SimpleLoggingContext(context))
		fun fromContext(context: LoggingContext) = CloudEventLoggingSettings(enabled = true, context = context)
		fun disabled() = CloudEventLoggingSettings.disabled
		fun enabled() = CloudEventLoggingSettings.enabled
	}

	class SimpleLoggingContext(override val value: String) : LoggingContext {
		override fun toString() = "SimpleContext(value=$value)"
		override fun equals(obj: Any?): Boolean {
			if (obj === this) {
				return true
			} else if (obj !is SimpleLoggingContext) {
				return false
			}

			return value == obj.value
		}

		override fun hashCode() = value.hashCode()
	}

	override fun toString(): String {
		return "CloudEventLoggingSettings(enabled=$enabled, context=$context)"
	}

	override fun equals(obj: Any?): Boolean {
		if (obj === this) {
			return true
		} else if (obj !is CloudEventLoggingSettings) {
			return false
		}

		if (enabled != obj.enabled) {
			return false
		}

		return context == obj.context
	}

	override fun hashCode(): Int {
		// Example: enabled with a null context gives 31 * 1 + 0 = 31, and disabled with a null
		// context gives 0.
		var result = if (enabled) 1 else 0
		result = 31 * result + (context?.hashCode() ?: 0)
		return result
	}
}
