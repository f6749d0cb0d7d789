/*
 * Builds the registration payload of a data profile id and software module versions, either from a
 * device configuration or from a brokered slave, whose versions stay empty.
 */
package ch.evvarix.nfcapp.cloud

import annotations.AnalyticsEvent
import ch.evvarix.nfcapp.profile.BrokeredSlave
import ch.evvarix.nfcapp.profile.DataProfileId
import app.device.config.DeviceConfiguration

@AnalyticsEvent
data class CloudRegistrationData(
    val dataProfileId: DataProfileId,
    val softwareModuleVersions: Map<String, String>
) {
    companion object {
        @JvmStatic
        fun fromConfiguration(configuration: DeviceConfiguration): CloudRegistrationData {
            val profileId = configuration.profile.dataProfileId
            // Only properties with a softwareModuleVersionKey and a non-null value contribute.
            // Values become strings, with empty ones replaced by N/A, so key fw with value ""
            // gives fw to N/A. A later duplicate key overwrites an earlier one in toMap.
            val softwareModuleVersions = configuration.profile.properties.mapNotNull { property ->
                property.softwareModuleVersionKey
                    ?.let { cloudName -> configuration.getPropertyValue(property)?.let { value -> cloudName to value.toString().ifEmpty { "N/A" } } }
            }.toMap()

            return CloudRegistrationData(dataProfileId = profileId!!, softwareModuleVersions = softwareModuleVersions)
        }

        @JvmStatic
        fun fromBrokeredSlave(brokeredSlave: BrokeredSlave): CloudRegistrationData {

            val profileId = brokeredSlave.dataProfileId
            val softwareModuleVersions = emptyMap<String, String>()

            return CloudRegistrationData(dataProfileId = profileId, softwareModuleVersions = softwareModuleVersions)
        }
    }
}
