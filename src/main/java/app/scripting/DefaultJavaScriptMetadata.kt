/*
 * Supplies the metadata values that scripts see next to device properties, keyed by the keywords
 * of JavaScriptMetadataKey. Each call of getMetadataValues reads power state from the
 * configuration, release-code validity from the registry, the debug flag from preferences and the
 * user fields from CloudUserMetadata, so the values reflect the state at call time.
 */
package app.scripting

import app.device.config.DeviceConfiguration
import app.release.ReleaseCodeRegistry
import ch.evvarix.nfcapp.application.ApplicationPreferences

class DefaultJavaScriptMetadata(
    private val releaseCodeRegistry: ReleaseCodeRegistry,
    private val prefs: ApplicationPreferences,
    private val javascriptUserMetadata: CloudUserMetadata
) : JavaScriptMetadata {

    /**
     * Holds every key's keyword, including DISPLAY_VALUE, which getMetadataValues does not fill.
     */
    override val propertyNames: List<String> = JavaScriptMetadataKey.values().map { it.keyword }

    /**
     * Builds a map of metadata keyword -> scripting-ready value for the given configuration.
     */
    override fun getMetadataValues(configuration: DeviceConfiguration): Map<String, Any> {
        val metadata: MutableMap<String, Any> = HashMap()
        metadata[JavaScriptMetadataKey.IS_DEVICE_POWERED.keyword] = configuration.isReady
        // Puts 'JavaScriptMetadataKey.HAS_VALID_RELEASE_CODE' to the dictionary
        metadata[JavaScriptMetadataKey.HAS_VALID_RELEASE_CODE.keyword] =
            releaseCodeRegistry.hasValidReleaseCode(configuration)
        metadata[JavaScriptMetadataKey.IS_DEBUG_MODE_ACTIVE.keyword] = prefs.isDebugEnabled
        // An empty string here means no cloud user was found.
        metadata[JavaScriptMetadataKey.EVVARIX_ID_EMAIL.keyword] = javascriptUserMetadata.email
        metadata[JavaScriptMetadataKey.EVVARIX_USER_ID.keyword] = javascriptUserMetadata.id
        metadata[JavaScriptMetadataKey.EVVARIX_ID_ROLES.keyword] = javascriptUserMetadata.roles
        return metadata
    }
}
