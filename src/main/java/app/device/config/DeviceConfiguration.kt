package app.device.config

import android.os.Bundle
import app.display.ChangeSetFlag
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import app.eeprom.EepromData

/**
 * Contract for one device's configuration. Values are read and written per DeviceProperty or by
 * profile name, and every write carries a ChangeSetFlag naming its source. supportsFeature is the
 * only member with a body here; all other behaviour lies with the implementation.
 */
interface DeviceConfiguration {

    /**
     * Boolean value indicating if a configuration profile is loaded.
     */
    val isReady: Boolean

    /**
     * Boolean value indicating if the device configuration is valid.
     */
    val isValid: Boolean

    /**
     * Checks whether the given property is available.
     *
     * @param deviceProperty the profile property to verify
     */
    fun isPropertyAvailable(deviceProperty: DeviceProperty): Boolean

    /**
     * Boolean value indicating whether this configuration is valid for a given filter.
     *
     * @param forFilter the filter to verify the configuration against
     * @return true if the configuration is valid, false otherwise.
     */
    fun matches(forFilter: DevicePropertyFilter): Boolean

    /**
     * A reference to the stored state of the configuration.
     *
     * @see EepromData
     */
    var state: EepromData?

    /**
     * A reference to the underlying meta data.
     */
    var metaData: MetaData?

    /**
     * A reference to the extras of this configuration.
     */
    val extras: Bundle

    /**
     * A reference to the Application instance id.
     */
    var appId: AppInstanceId

    /**
     * Checks if the provided property is locked.
     *
     * @param property the property to check
     * @return `true` if the property is locked, `false` otherwise
     */
    val isLocked: Boolean

    /**
     * These members are read-only through this interface. Of the members above, only state,
     * metaData and appId can be reassigned by callers.
     */
    val profile: DeviceProfile
    val title: String?
    val label: String
    val serialNumber: SerialNumber?
    /**
     * True when the device's NFC access is read-only, so no configuration is written to it.
     */
    val isReadOnly: Boolean

    /**
     * Checks if the meta data of the device contains a feature.
     *
     * @param deviceFeature the feature to check
     * @return `true` if the device supports the feature, `false` if it does not or no meta data is set.
     */
    fun supportsFeature(deviceFeature: DeviceFeature): Boolean = metaData?.hasDeviceFeature(deviceFeature) ?: false

    /**
     * Verifies whether another configuration differs from this configuration on the device.
     *
     * @param other the other configuration
     * @return `true` if an on-device property with a value here has another value in the other
     */
    fun differsFrom(other: DeviceConfiguration): Boolean

    /**
     * Returns the value of the property as specified by the given parameter.
     *
     * @param property the property to request
     * @return the value casted to its specified type
     */
    fun getPropertyValue(property: DeviceProperty): Any?

    /**
     * Returns the value of the property as specified by the given parameter.
     * The type is just returned as simple-case object.
     *
     * @param propertyName the name of the property in the profile
     * @return the value as object
     */
    fun getProperty(propertyName: String): Any?

    /**
     * Verify whether a property is set.
     *
     * @return true if the [getPropertyValue] method will return a non-`null` value
     */
    fun hasPropertyValue(property: DeviceProperty): Boolean

    fun isPropertyDirty(property: DeviceProperty): Boolean

    /**
     * Sets the value of a property as specified by the profile.
     *
     * @param property the property to adapt
     * @param value the value to set
     * @param source the source of the change
     */
    fun setPropertyValue(property: DeviceProperty, value: Any?, source: ChangeSetFlag)

    /**
     * Sets the value of a property as specified by the profile.
     *
     * @param propertyName the name of the property in the profile
     * @param newObjectValue the value to set
     * @param source the source of the change
     */
    fun setProperty(propertyName: String, newObjectValue: Any?, source: ChangeSetFlag)

    /**
     * Resets a property value.
     *
     * @param property the property to reset
     */
    fun resetProperty(property: DeviceProperty)

    /**
     * Restricts this device configuration to the properties of a filter.
     *
     * @param filter restricts the properties of the configuration.
     *
     * @return the filtered configuration
     */
    fun filter(filter: DevicePropertyFilter): DeviceConfiguration

    /**
     * Creates an identical copy of this object.
     *
     * @return an independent copy of this configuration instance
     */
    fun copy(): DeviceConfiguration

}
