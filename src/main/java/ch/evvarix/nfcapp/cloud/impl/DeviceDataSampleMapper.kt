package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.profile.BrokeredSlave
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyConverter
import ch.evvarix.nfcapp.ui.activities.HealthStatusProvider
import app.device.config.DeviceConfiguration

/**
 * This class provides functionality to convert device properties to sample data that can be synchronized with the cloud.
 */
class DeviceDataSampleMapper(
        private var healthStatusProvider: HealthStatusProvider
) {

    private val valueConverter = PropertyConverter()

    /**
     * Converts the configured properties of a configuration to [DeviceDataSample] that can be synchronized with the cloud.
     *
     * @param uploadConfiguration the configuration that contains the properties to be uploaded.
     * @param mergedConfiguration the configuration used for the status samples; if `null`, [uploadConfiguration] is used.
     * @return sample data that can be synchronized with the cloud.
     */
    fun createUploadSample(
            uploadConfiguration: DeviceConfiguration,
            mergedConfiguration: DeviceConfiguration? = null
    ): DeviceDataSample {
        // Keyed by cloud ID. A later write with the same ID replaces an earlier one.
        val sampleDataBuilder = mutableMapOf<String, DataSample>()

        uploadConfiguration.profile.properties
                .forEach { property ->
                    val propertyValue = uploadConfiguration.getPropertyValue(property)
                    val propertyCloudId = property.devicePropertyId

                    // A property is left out when it has no property ID, is not cloud-enabled, or
                    // has no value in this configuration.
                    if (propertyCloudId != null && property.isPublishedInCloud && propertyValue != null) {
                        sampleDataBuilder[propertyCloudId.toString()] = DataSample(convertValue(property, propertyValue), property.isPrivacyRelevant)
                    }
                }

        // Status samples are added after the property samples, so they replace any property sample
        // with the same cloud ID.
        addStatusSamples(mergedConfiguration ?: uploadConfiguration, sampleDataBuilder)

        return DeviceDataSample(sampleDataBuilder)
    }

    /**
     * Updates the specified map of sample data with status information of the device described by [config].
     * <p>
     * If the profile supports the default subprofile, the global health status of the device is retrieved using the
     * [HealthStatusProvider.getGlobalHealthStatus] method and placed in a sample identified by the property ID &quot;default.1&quot;.
     * Otherwise the error status and powered state properties are filled depending on whether the configuration is ready.
     *
     * @param config contains the device properties to be used to update the data sample.
     * @param sampleDataBuilder contains data samples.
     */
    private fun addStatusSamples(
            config: DeviceConfiguration,
            sampleDataBuilder: MutableMap<String, DataSample>
    ) {
        // With the default subprofile only the "default.1" sample is written, and error status and
        // powered state are skipped. If no health status is returned, no status sample is added at
        // all.
        if (config.profile.supportsDefaultSubprofile()) {
            val healthStatus = healthStatusProvider.getGlobalHealthStatus(config)
            healthStatus?.run {
                sampleDataBuilder["default.1"] = DataSample(this.name, false)
            }
            return
        }

        // The error status is forced to 1 only for a configuration that is not ready. A ready one
        // keeps whatever the property loop wrote, if anything.
        if (!config.isReady) {
            config.profile.getPropertyByName("CollectiveMasterDeviceErrorStatus")?.let {
                val id = it.devicePropertyId
                id?.run { sampleDataBuilder[id.toString()] = DataSample(1, false) }
            }
        }

        val propertyDefinition = config.profile.getPropertyByName("NfcDevicePoweredState")
        if (propertyDefinition != null) {
            val id = propertyDefinition.devicePropertyId
            if (id != null && propertyDefinition.isPublishedInCloud)
                // Powered state is 2 when the configuration is ready and 1 otherwise.
                sampleDataBuilder[id.toString()] =
                        DataSample(if (config.isReady) 2 else 1, propertyDefinition.isPrivacyRelevant)
        }
    }


    /**
     * Converts the specified value for the underlying device property.
     *
     * @param deviceProperty defines the property.
     * @param value contains the property value.
     * @return the converted value.
     */
    fun convertValue(deviceProperty: DeviceProperty, value: Any) =
            valueConverter.convert(deviceProperty, value)


    /**
     * Creates a dataset that can be uploaded to the cloud service based on the properties of the given [configuration] and its
     * corresponding [brokeredSlaveDescription].
     * @param configuration the configuration which contains the properties with set values
     * @param brokeredSlaveDescription device description of the corresponding brokered slave device
     * @return [DeviceDataSample] that contains the properties which are set in `configuration`
     * formatted for cloud upload
     */
    fun createBrokeredSample(configuration: DeviceConfiguration,
                             brokeredSlaveDescription: BrokeredSlave): DeviceDataSample {
        // Same selection rule as createUploadSample. The `!!` below relies on devicePropertyId and
        // getPropertyValue still being non-null on the second read.
        val existingSlaveProperties = brokeredSlaveDescription.mirroredSlaveDeviceProperties
                .filter { it.devicePropertyId != null && it.isPublishedInCloud && configuration.getPropertyValue(it) != null }

        // No status samples are added here. If two properties share a cloud ID, toMap keeps the
        // last one.
        return existingSlaveProperties.map {
            val cloudId = it.devicePropertyId!!.toString()
            val value = convertValue(it, configuration.getPropertyValue(it)!!);
            val required = it.isPrivacyRelevant

            Pair(cloudId, DataSample(value, required))
        }.toMap()
                .let { DeviceDataSample(it) }
    }
}
