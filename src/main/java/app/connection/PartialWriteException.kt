/*
 * Configuration failure after part of a write. It lists the properties already written and,
 * optionally, per-property errors for those not written; the short constructor leaves both lists
 * empty.
 */
package app.connection

import app.connection.ConfigurationException.ErrorRemedy
import ch.evvarix.nfcapp.profile.DeviceProperty

class PartialWriteException(e: Exception?,
                            val completedProperties: List<DeviceProperty?>,
                            remedy: ErrorRemedy,
                            val missingProperties: List<PropertyError> = emptyList())
	: ConfigurationException(e, remedy) {

	constructor(e: Exception?, remedy: ErrorRemedy) : this(e, emptyList(), remedy)
}
