/*
 * Exposes the current cloud user's email, roles and id as strings, taking them from cachedUser
 * when set and otherwise from the connector's logged-in user.
 */
package app.scripting

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.impl.CloudUser

class CloudUserMetadata(
    private val cloudConnector: CloudConnectorFactory
) {
    var cachedUser: CloudUser? = null

    val email: String
        get() = readCloudField { it.email }
    val roles: String
        get() = readCloudField { it.roles }
    val id: String
        get() = readCloudField { it.id }

    /**
     * Yields an empty string when neither user exists; getLoggedInUser is called on every read
     * while cachedUser is null.
     */
    private fun readCloudField(getField: (CloudUser) -> String): String =
        (cachedUser?.let(getField) ?: cloudConnector.getLoggedInUser()?.let(getField)).orEmpty()
}
