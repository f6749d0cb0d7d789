/*
 * Holds the editable configuration of one device: a profile describing its properties, a map from
 * property to value with dirty and undefined flags, and the raw EEPROM blocks those values come
 * from. Assigning state wraps the incoming blocks through the injected factory and loads every
 * EEPROM-stored property as a clean value. setProperty edits mark values dirty. Reading state
 * first writes dirty EEPROM values back into their blocks and then exports the bytes.
 * readFromBundle and writeToBundle round-trip the profile name, metadata, blocks, app id and
 * values, and injection must run before the paths that use the injected fields.
 */
package app.display

import android.content.Context
import android.os.Build
import android.os.Bundle
import app.block.DataBlock
import app.device.config.AppInstanceId
import app.device.config.DeviceFeature
import app.eeprom.EepromData
import app.factory.DataBlockFactory
import di.ConfigurationImplInjectorProvider
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.eeprom.EepromDataBlock
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.PropertyAccessMode
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.ergon.android.util.ByteUtils
import com.google.common.base.MoreObjects
import java.math.BigDecimal
import javax.inject.Inject

class DeviceConfiguration() : BundleData<DeviceConfiguration>(), app.device.config.DeviceConfiguration {

    lateinit var deviceProfile: DeviceProfile
    /**
     * LinkedHashMap keeps insertion order, which is the order in which label and writeToBundle
     * list the values. A property absent from the map reads as null, clean and not undefined.
     */
    private val propertyValues: MutableMap<DeviceProperty, DevicePropertyValue> = LinkedHashMap()
    private val eepromBlocks: MutableList<DataBlock> = mutableListOf()

    override var metaData: MetaData? = null
    override var appId: AppInstanceId = AppInstanceId()

    @Inject
    lateinit var byteWrapperFactory: DataBlockFactory
    @Inject
    lateinit var deviceProfileFactory: DeviceProfileFactory
    @Inject
    lateinit var specialPurposeProperties: ProfilePropertyNames
    /**
     * The lambda reads specialPurposeProperties only when it is called, so it can be created
     * before injection but must not run before it.
     */
    private val eepromOnlyPredicate = { property: DeviceProperty ->
        property.accessMode.hasOnlyEepromAccess() && !specialPurposeProperties.isSpecialPurposeProperty(property)
    }
    @Inject
    lateinit var context: Context

    constructor(deviceProfile: DeviceProfile) : this() {
        this.deviceProfile = deviceProfile
    }

    override val isReady: Boolean get() {
        return metaData?.isPowered ?: false
    }

    override fun isPropertyDirty(property: DeviceProperty): Boolean {
        return propertyValues[property]?.isDirty ?: false
    }

    /**
     * Returns true if the meta data shows that the device is not powered on, or if any property
     * included by the filter is stored only in EEPROM and is not a special-purpose property.
     *
     * @param forFilter the filter to use (determines the properties to consider)
     */
    override fun matches(forFilter: DevicePropertyFilter): Boolean {
        val configuration = metaData
        // A device whose metadata reports power off matches every filter; with no metadata, only
        // the EEPROM-only test decides.
        return (configuration != null && !configuration.isPowerOn) ||
                (anyFilteredEepromProperty(forFilter))
    }

    override val label: String get() {
        val stringHelper = MoreObjects.toStringHelper(this).add("deviceProfile", deviceProfile.name)
        for ((key, value1) in propertyValues) {
            stringHelper.add(key.name, value1.propertyValue)
        }
        return stringHelper.toString()
    }

    override fun toString(): String {
        return String.format(
            "%s: [%s]",
            DeviceConfiguration::class.java.simpleName, eepromBlocks.toString()
        )
    }

    override val isValid: Boolean get() {
        for ((key, value) in propertyValues) {
            // True as soon as one EEPROM-stored property has an unwritten edit. Which properties
            // count depends on the current metadata through isStoredInEeprom.
            if (isStoredInEeprom(key) && value.isDirty) {
                return true
            }
        }
        return false
    }

    override val isLocked: Boolean get() {
        return supportsFeature(DeviceFeature.IS_DEMO_DEVICE)
    }

    override fun getProperty(propertyName: String): Any? {
        val property = deviceProfile.getPropertyByName(propertyName)
        // An unknown name fails with IllegalArgumentException, and the message carries the profile
        // name.
        require(property != null) {
            String.format(
                "Device profile %s does not have a property named %s",
                deviceProfile.name,
                propertyName
            )
        }
        return getPropertyValue(property)
    }

    override fun setProperty(propertyName: String, newObjectValue: Any?, source: ChangeSetFlag) {
        val property = deviceProfile.getPropertyByName(propertyName)
        require(property != null) {
            String.format(
                "Device profile %s does not have a property named %s",
                deviceProfile.name,
                propertyName
            )
        }
        setPropertyValue(property, newObjectValue, source)
    }

    override fun resetProperty(property: DeviceProperty) {
        // The entry is marked undefined. setPropertyValue then ignores the property, so only
        // readFromBundle can replace the entry.
        propertyValues[property] = DevicePropertyValue(null, isDirty = false, isUndefined = true)
    }

    override fun hasPropertyValue(property: DeviceProperty): Boolean {
        // Returns the undefined flag, so it is true only for a property that was reset, and false
        // for one that was never set.
        return propertyValues[property]?.isUndefined ?: false
    }

    /**
     * Sets a property value within this Configuration and determines its dirty state from the
     * source of the change. Individual properties are stored in a map. A property in undefined
     * state is left unchanged. With CLEAR_DIRTY_FLAG_IF_SET the value is stored as clean; with
     * SET_DIRTY_FLAG_IF_CHANGED it is dirty if it changed or was already dirty. The stored entry
     * is only replaced if the value or the dirty state changes.
     *
     * @param property the property
     * @param value    the value
     * @param source   the source which modified the new property value
     */
    override fun setPropertyValue(property: DeviceProperty, value: Any?, source: ChangeSetFlag) {
        if (hasPropertyValue(property)) {
            return
        }
        // Example: with 5 stored clean, setting 7 with SET_DIRTY_FLAG_IF_CHANGED gives
        // changeDirectly true and stores a dirty 7. Setting 7 again with CLEAR_DIRTY_FLAG_IF_SET
        // changes no value but clears the flag, and a third identical call stores nothing. The
        // comparison uses equals, so BigDecimal 1.0 and 1.00 count as a change.
        val changeDirectly = (getPropertyValue(property) != value)
        val alreadyPresentDirty = (isPropertyDirty(property))
        val newDirtyState = when (source) {
            ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET -> {
                false
            }
            ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED -> {
                alreadyPresentDirty || changeDirectly
            }
        }
        if (changeDirectly || alreadyPresentDirty != newDirtyState) {
            propertyValues[property] = DevicePropertyValue(value, newDirtyState, false)
        }
    }


    override fun filter(filter: DevicePropertyFilter): DeviceConfiguration {
        // Every property the filter includes is put back to its default as a clean value, and
        // undefined properties stay as they are. The instance itself is changed and returned, not
        // a copy.
        val propertiesToFilter = deviceProfile.properties.filter { property: DeviceProperty ->
            filter.includes(
                property
            )
        }
        for (property in propertiesToFilter) {
            setPropertyValue(property, property.defaultValue, ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
        }
        return this
    }

    override fun differsFrom(other: app.device.config.DeviceConfiguration): Boolean {
        return deviceProfile.properties.any { property: DeviceProperty ->
            val value = getPropertyValue(property)
            val incompatible = value != null && property.accessMode
                .isNotOnDevice().not() && value != other.getPropertyValue(property)
            incompatible
        }
    }

    override val title: String? get() {
        val product = deviceProfile.getPropertyByName("DeviceType")
        // The cast throws ClassCastException if the stored value is not a String.
        return if (product != null) getPropertyValue(product) as String? else null
    }

    override val serialNumber: SerialNumber? get() {
        val serial = deviceProfile.getPropertyByName("DeviceMpSerialNumber")
        return if (serial != null) getPropertyValue(serial) as SerialNumber? else null
    }

    override val isReadOnly: Boolean get() {
        return if (deviceProfile.hasPropertyWithName("SelectNfcAccessType")) {
            val selectNfcAccessType = getProperty("SelectNfcAccessType")
            // BigDecimal.toInt drops the fraction, so 1.5 also counts as 1 and makes the
            // configuration read-only.
            selectNfcAccessType is BigDecimal && selectNfcAccessType.toInt() == 1
        } else {
            false
        }
    }

    override fun isPropertyAvailable(deviceProperty: DeviceProperty): Boolean {
        return deviceProperty.accessMode
            .let { accessMode: PropertyAccessMode -> (accessMode.hasEepromAccess() || accessMode.isNotOnDevice() || isNfcSilenced(deviceProperty)) }
    }

    override val profile: DeviceProfile get() {
        return deviceProfile
    }

    /**
     * Provides access to the EEPROM data within this configuration. The dirty EEPROM property
     * values are first written into their data blocks.
     *
     * @return the EEPROM data, or null if there are no data blocks
     */
    override var state: EepromData? get() {
        // With no blocks there is nothing to export, and dirty values are not written anywhere.
        if (eepromBlocks.isEmpty()) {
            return null
        }
        // Must come before the bytes are copied into EepromDataBlock, so that the export carries
        // pending edits. The dirty flags are not cleared by this call.
        writeDirtyToEeprom()
        val eepromBlockList = mutableListOf<EepromDataBlock>()
        for (block in eepromBlocks) {
            eepromBlockList.add(EepromDataBlock(block.getBytes(), block.getEepromOffset()))
        }
        return EepromData(eepromBlockList)
    }

    /**
     * Replaces the data blocks with the blocks of the given EEPROM data (none if it is null)
     * and loads the EEPROM-stored property values from them.
     */
    set(eepromData) {
        // Blocks are replaced, but propertyValues is not cleared, so values that are not loaded
        // below keep their previous entries.
        eepromBlocks.clear()
        val blocksToSet = eepromData?.blocks ?: emptyList()
        for (block in blocksToSet) {
            val wrapper = byteWrapperFactory.createByteWrapper(block.bytes, block.eepromOffset)
            eepromBlocks.add(wrapper)
        }
        // Which properties load depends on metaData, so metadata should be set before state if a
        // powered-off device is to load all of its EEPROM-accessible properties.
        loadFromEeprom()
    }

    override fun getPropertyValue(property: DeviceProperty): Any? {
        return propertyValues[property]?.propertyValue
    }

    override fun readFromBundle(bundle: Bundle) {
        // The profile is read first because the property loop at the end needs it. A missing
        // profile name makes readRequiredString throw IllegalStateException.
        deviceProfile = deviceProfileFactory.getDeviceProfile(bundle.readRequiredString(BUNDLE_KEY_DEVICE_PROFILE_NAME))
        val metaDataBundle = copyBundle(bundle.getBundle(BUNDLE_KEY_META_DATA))
        metaData = BundleData.createOrNull(metaDataBundle, null) as MetaData?
        eepromBlocks.clear()
        // Bundle.getInt returns 0 for a missing key, so a bundle without a block count yields no
        // blocks.
        val blocks = bundle.getInt(BUNDLE_KEY_DATA_BLOCKS)
        for (idx in 0 until blocks) {
            val address = bundle.getInt(BUNDLE_KEY_EEPROM_OFFSET + "." + idx)
            // Block bytes are stored as hex text under indexed keys such as configuration.bytes.0,
            // with the offset under configuration.eepromOffset.0.
            val blob = ByteUtils.hexToBytes(bundle.readRequiredString(BUNDLE_KEY_BYTES + "." + idx))
            val wrapper = byteWrapperFactory.createByteWrapper(blob, address)
            eepromBlocks.add(wrapper)
        }
        val storedCorrelationId = bundle.getString(BUNDLE_KEY_CORRELATION_ID)
        appId = storedCorrelationId?.let { AppInstanceId(it) } ?: AppInstanceId()
        // Values come straight from the serialized entries, keeping their dirty and undefined
        // flags, and the blocks are not read again. Properties absent from the bundle keep
        // whatever value this instance already held.
        for (property in deviceProfile.properties) {
            val propertyKey = property.name
            val propertyValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                bundle.getSerializable(propertyKey, DevicePropertyValue::class.java)
            else
                @Suppress("DEPRECATION") bundle.getSerializable(propertyKey) as DevicePropertyValue?
            if (propertyValue != null) {
                propertyValues[property] = propertyValue
            }
        }
    }

    override fun writeToBundle(bundle: Bundle) {
        bundle.putInt(BUNDLE_KEY_DATA_BLOCKS, eepromBlocks.size)
        for (idx in eepromBlocks.indices) {
            // Block i is written under keys with the suffix .i, matching readFromBundle; for
            // example, two blocks give the suffixes .0 and .1.
            bundle.putString(BUNDLE_KEY_BYTES + "." + idx, ByteUtils.encodeHex(eepromBlocks[idx].getBytes()))
            bundle.putInt(BUNDLE_KEY_EEPROM_OFFSET + "." + idx, eepromBlocks[idx].getEepromOffset())
        }
        metaData?.let { data ->
            bundle.putBundle(BUNDLE_KEY_META_DATA, data.extras)
        }

        bundle.putString(BUNDLE_KEY_CORRELATION_ID, appId.value)
        bundle.putString(BUNDLE_KEY_DEVICE_PROFILE_NAME, deviceProfile.name)
        for ((key, value) in propertyValues) {
            // Each value is keyed by its property name alone, which is how readFromBundle looks it
            // up through the profile's properties.
            bundle.putSerializable(key.name, value)
        }
    }

    override fun inject(contextForInjection: Context?) {
        // The application context must implement ConfigurationImplInjectorProvider; otherwise the
        // cast on the next line throws ClassCastException.
        require(contextForInjection != null) { "No context provided for injection after create." }
        (contextForInjection.applicationContext as ConfigurationImplInjectorProvider).configurationImplInjector.inject(this)
    }

    /**
     * Reading this before inject has filled context throws UninitializedPropertyAccessException.
     */
    override val injectionContext: Context
        get() = context

    private fun anyFilteredEepromProperty(forFilter: DevicePropertyFilter): Boolean {
        val properties = deviceProfile.properties
        return properties.any { property: DeviceProperty ->
            forFilter.includes(property) && eepromOnlyPredicate(property)
        }
    }

    private fun isStoredInEeprom(property: DeviceProperty): Boolean {
        // Example: a property with EEPROM and other access counts as stored in EEPROM only while
        // the metadata reports power off, while an EEPROM-only property always counts.
        val storedExclusivelyInEeprom = property.accessMode.hasOnlyEepromAccess()
        val configuration = metaData
        val storedAtNonVolatileMemory =
            (property.accessMode.hasEepromAccess() && configuration != null && !configuration.isPowerOn)
        return storedExclusivelyInEeprom || storedAtNonVolatileMemory
    }


    /**
     * Reads every EEPROM-stored property from its data block (chosen by the property's block
     * index) and sets it as a clean value in the configuration.
     */
    private fun loadFromEeprom() {
        for (property in deviceProfile.properties) {
            if (isStoredInEeprom(property)) {
                val blockIndex = property.eepromDataBlockIndex
                // The block index must fall within the blocks just assigned; a property whose
                // index is beyond them makes the list lookup throw IndexOutOfBoundsException.
                val dataBlock = eepromBlocks[blockIndex]
                setPropertyValue(property, dataBlock.readValue(property), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
            }
        }
    }

    private fun writeDirtyToEeprom() {
        for ((property, value) in propertyValues) {
            if (isStoredInEeprom(property) && value.isDirty) {
                val blockIndex = property.eepromDataBlockIndex
                eepromBlocks[blockIndex].writeValue(property, value.propertyValue)
            }
        }
    }

    fun isNfcSilenced(deviceProperty: DeviceProperty): Boolean {
        // Both conditions are needed: the property must define a silence value, and the device
        // must support the NFC silence flag feature.
        return (deviceProperty.nfcSilenceValue != null
                && supportsFeature(DeviceFeature.NFC_SILENCE_FLAG))
    }

    companion object BundleStrings {

        private const val BUNDLE_KEY_DATA_BLOCKS = "configuration.numberOfDataBlocks"
        private const val BUNDLE_KEY_BYTES = "configuration.bytes"
        private const val BUNDLE_KEY_EEPROM_OFFSET = "configuration.eepromOffset"
        private const val BUNDLE_KEY_CORRELATION_ID = "configuration.correlationId"
        private const val BUNDLE_KEY_DEVICE_PROFILE_NAME = "deviceProfileName"
        private const val BUNDLE_KEY_META_DATA = "configuration.metaData"

        /**
         * Turns a missing string into an IllegalStateException that names the key, instead of
         * returning null.
         */
        private fun Bundle.readRequiredString(key: String): String {
            return getString(key)
                ?: throw IllegalStateException(String.format("No key %s in bundle", key))
        }
    }
}
