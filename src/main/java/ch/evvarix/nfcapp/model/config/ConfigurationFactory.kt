/*
 * Builds DeviceConfiguration objects for a protocol version or profile and attaches MetaData
 * describing a scan. Every creation path goes through createInjectedConfiguration, which
 * constructs a display configuration and injects it through the application context. The fake path
 * runs in a fixed order: create, apply the sample-value filter, apply fake scan parameters
 * (metadata plus selected property values), then add IS_DEMO_DEVICE to the metadata features. The
 * merge methods return a fresh configuration and require both inputs to share one profile.
 */
package ch.evvarix.nfcapp.model.config

import annotations.AnalyticsEvent
import android.content.Context
import ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanParam.FORCED_SETPOINT
import ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanParam.POWERED
import ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanParam.READ_ONLY
import ch.evvarix.nfcapp.model.config.MetaData.Builder
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import com.google.common.base.Preconditions.checkArgument
import app.device.config.DeviceConfiguration
import app.device.config.DeviceFeature
import app.device.config.DeviceFeature.IS_DEMO_DEVICE
import app.device.config.ProtocolVersion
import di.ConfigurationImplInjectorProvider
import app.display.ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET
import app.display.DeviceConfiguration as DisplayConfiguration
import app.mp.TagLockState
import app.mp.TagLockState.OFFLINE
import app.mp.TagLockState.OPEN
import app.mp.TagVendor
import java.math.BigDecimal
import java.util.EnumSet

class ConfigurationFactory(private val context: Context, private val deviceProfileFactory: DeviceProfileFactory) {

    private fun applyFakeScanParams(config: DeviceConfiguration, fakeScanParams: EnumSet<FakeScanParam>) {
        // POWERED maps to OPEN and anything else to OFFLINE. The fake tag UUID is fixed and the
        // chip type is null.
        applyMetaData(config, if(fakeScanParams.contains(POWERED)) OPEN else OFFLINE, "FAKE_TAG_UUID", null)

        config.profile.let {
            if (it.hasPropertyWithName("SelectNfcAccessType")) {
                // READ_ONLY writes 1, otherwise 0. The value is written only when the profile
                // defines the property.
                val bits = if(fakeScanParams.contains(READ_ONLY)) BigDecimal(1) else BigDecimal(0)
                config.setProperty("SelectNfcAccessType", bits, CLEAR_DIRTY_FLAG_IF_SET)
            }
            // The setpoint is forced to -32000 only when the flag is set and the profile has a
            // Setpoint property.
            if (fakeScanParams.contains(FORCED_SETPOINT) && it.hasPropertyWithName("Setpoint")) {
                config.setProperty("Setpoint", FORCED_SETPOINT_VALUE, CLEAR_DIRTY_FLAG_IF_SET)
            }
        }
    }

    @AnalyticsEvent
    fun createSimulatedConfiguration(version: ProtocolVersion, fakeScanParams: EnumSet<FakeScanParam>) : DeviceConfiguration {
        // The predicate returns true for every property, so the sample-value filter accepts all of
        // them.
        return createFakeConfiguration(deviceProfileFactory.getDeviceProfile(version), { true }, fakeScanParams)
    }

    fun applyMetaData(
        configuration: DeviceConfiguration,
        tunnelState: TagLockState,
        tagUUID: String,
        nfcChipType: TagVendor?,
        deviceFeatures: Set<DeviceFeature> = emptySet()
    ) {
        // Replaces any previous metadata. The timestamp is the current time, and deviceFeatures
        // defaults to an empty set.
        configuration.metaData = (
            MetaData.Builder()
                .withCurrentTimestamp()
                .withPower(tunnelState)
                .withTagUUID(tagUUID)
                .withNfcChipType(nfcChipType)
                .withDeviceFeatures(deviceFeatures)
                .build()
        )
        // For a state that is not accessible, filter runs with a predicate matching available
        // properties that lack EEPROM access.
        if (!tunnelState.isAccessible) {
            configuration.filter{ p -> configuration.isPropertyAvailable(p) && !p.accessMode.hasEepromAccess() }
        }
    }

    fun createConfigurationForVersion(version: ProtocolVersion): DeviceConfiguration {
        return createInjectedConfiguration(deviceProfileFactory.getDeviceProfile(version))
    }

    fun createConfigurationForProfile(deviceProfile: DeviceProfile): DeviceConfiguration {
        return createInjectedConfiguration(deviceProfile)
    }

    fun createInjectedConfiguration(deviceProfile: DeviceProfile, initializeDummyVariables : Boolean = true) : DeviceConfiguration {
        val configuration = DisplayConfiguration(deviceProfile)
        if(initializeDummyVariables) {
            // Filters only the properties whose access mode is not on the device. Passing false
            // skips this step.
            configuration.filter { p -> p.accessMode.isNotOnDevice() }
        }
        (context.applicationContext as ConfigurationImplInjectorProvider).configurationImplInjector.inject(configuration)
        return configuration
    }

    /**
     * Merges the values of the oldConfiguration and the newConfiguration.
     */
    fun mergeChangedData(
        oldConfiguration: DeviceConfiguration,
        newConfiguration: DeviceConfiguration,
        changedDataOnly: Boolean
    ) : DeviceConfiguration {

        val deviceProfile = oldConfiguration.profile

        // Throws IllegalArgumentException when the profiles differ.
        checkArgument(deviceProfile == newConfiguration.profile, "Device profiles don't match")

        // Neither input is changed. The result gets a copy of the new metadata, or null when the
        // new configuration has none.
        return createInjectedConfiguration(deviceProfile).apply {
            metaData = newConfiguration.metaData?.copy()
            deviceProfile.properties.forEach { property ->
                val value = newConfiguration.getPropertyValue(property)
                if (value != null) {
                    if (changedDataOnly) {
                        // Example: old value 5 and not dirty, new value 5, so it is skipped. New
                        // value 6 is copied. If old was dirty, 5 is copied anyway. Null new values
                        // are never copied.
                        if (oldConfiguration.isPropertyDirty(property) || value != oldConfiguration.getPropertyValue(property)) {
                            setPropertyValue(property, value, CLEAR_DIRTY_FLAG_IF_SET)
                        }
                    } else {
                        setPropertyValue(property, value, CLEAR_DIRTY_FLAG_IF_SET)
                    }
                }
            }
        }


    }

    fun mergeConfigurations(oldConfiguration: DeviceConfiguration, newConfiguration: DeviceConfiguration) : DeviceConfiguration {

        val deviceProfile = oldConfiguration.profile

        checkArgument(deviceProfile == newConfiguration.profile, "Device profiles don't match")

        return createInjectedConfiguration(deviceProfile).apply {
            metaData = newConfiguration.metaData?.copy()
            deviceProfile.properties.forEach { property ->
                var value = newConfiguration.getPropertyValue(property)
                // Falls back to the old value when the new one is null. The value set can still be
                // null if both are null.
                if (value == null) {
                    value = oldConfiguration.getPropertyValue(property)
                }
                setPropertyValue(property, value, CLEAR_DIRTY_FLAG_IF_SET)
            }
        }
    }

    fun createFakeConfiguration(deviceProfile: DeviceProfile, setSampleValueFilter: DevicePropertyFilter, fakeScanParams: EnumSet<FakeScanParam>) : DeviceConfiguration {
        val configuration = createInjectedConfiguration(deviceProfile)
        configuration.filter(setSampleValueFilter)
        applyFakeScanParams(configuration, fakeScanParams)
        // Safe to assert non-null only because applyFakeScanParams always sets metadata through
        // applyMetaData just above.
        val metaData = configuration.metaData!!
        // The Builder copies the metadata and unions features, so IS_DEMO_DEVICE is added to the
        // existing set rather than replacing it.
        configuration.metaData = (Builder(metaData)
            .withDeviceFeatures(setOf(IS_DEMO_DEVICE))
            .build()
        )
        return configuration
    }

    enum class FakeScanParam {
        UNPOWERED, FORCED_SETPOINT, READ_ONLY, POWERED
    }

    companion object {
        private val FORCED_SETPOINT_VALUE = BigDecimal("-32000")

        @JvmStatic
        fun fakeScanParamsOf(config: DeviceConfiguration): EnumSet<FakeScanParam> {
            return when {
                // The ready and read-only flags map onto POWERED and READ_ONLY. This mapping never
                // yields UNPOWERED or FORCED_SETPOINT.
                config.isReady && config.isReadOnly -> EnumSet.of(POWERED, READ_ONLY)
                config.isReady -> EnumSet.of(POWERED)
                config.isReadOnly -> EnumSet.of(READ_ONLY)
                else -> EnumSet.noneOf(FakeScanParam::class.java)
            }
        }
    }

}
