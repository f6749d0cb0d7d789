/*
 * Holds scan metadata: lock state, timestamp, tag UUID, chip vendor and a feature set. It is saved
 * through BundleData, with enums stored by name and the timestamp stored as milliseconds. Public
 * setters are private, so values change only through Builder or updateTimestamp. Builder mutates
 * its own instance and hands out copies made by a bundle round trip. onInitBinding publishes the
 * timestamp and powered state as sticky events.
 */
package ch.evvarix.nfcapp.model.config

import annotations.AnalyticsEvent
import android.content.Context
import android.os.Bundle
import app.annotations.MethodMarker
import app.device.config.DeviceFeature
import eventbus.EventBus
import eventbus.ValueChangeEvent
import app.mp.TagLockState
import app.mp.TagLockState.OFFLINE
import app.mp.TagLockState.OPEN
import app.mp.TagVendor
import java.util.Date
import java.util.Objects

class MetaData : BundleData<MetaData>() {
    private var binding: EventBus? = null

    private var timestamp: Date? = null
    /**
     * Returns a new Date each time, so callers cannot alter the stored timestamp.
     */
    val timestampCopy: Date?
        get() = timestamp?.let { Date(it.time) }

    var power: TagLockState? = null
        private set

    var tagUUID: String? = null
        private set
    var nfcChipType: TagVendor? = null
        private set
    var deviceFeatures: Set<DeviceFeature> = emptySet()
        private set

    override val injectionContext: Context?
        get() = null

    override fun inject(contextForInjection: Context?) {}

    override fun readFromBundle(bundle: Bundle) {
        // valueOf throws IllegalArgumentException for an unknown name. An absent key leaves the
        // field null.
        power = bundle.getString("power")?.let { TagLockState.valueOf(it) }
        // The containsKey check is needed because getLong returns 0 for a missing key, which would
        // become an epoch date instead of null.
        if(bundle.containsKey("timeStamp")) {
            timestamp = Date(bundle.getLong("timeStamp"))
        }
        tagUUID = bundle.getString("tagUUID")
        nfcChipType = bundle.getString("nfcChipType")?.let { TagVendor.valueOf(it) }
        // A missing array yields an empty set, and duplicate names collapse.
        deviceFeatures = bundle.getStringArray("deviceFeatures")
            ?.map { DeviceFeature.valueOf(it) }?.toSet() ?: emptySet()
    }

    override fun writeToBundle(bundle: Bundle) {
        power?.let { bundle.putString("power", it.name) }
        timestamp?.let { bundle.putLong("timeStamp", it.time) }
        // Written even when null; it reads back as null.
        bundle.putString("tagUUID", tagUUID)
        nfcChipType?.let { bundle.putString("nfcChipType", it.name) }
        bundle.putStringArray("deviceFeatures", deviceFeatures.map { it.name }.toTypedArray())
    }

    fun updateTimestamp(date: Date) {
        timestamp = date
    }

    override fun equals(other: Any?): Boolean {
        // Compares the five data fields only. The event bus binding is ignored, and hashCode uses
        // the same fields.
        return if (this === other) true
        else other is MetaData
                && timestamp == other.timestamp
                && power == other.power
                && tagUUID == other.tagUUID
                && nfcChipType == other.nfcChipType
                && deviceFeatures == other.deviceFeatures
    }

    override fun hashCode(): Int {
        return Objects.hash(timestamp, power, tagUUID, nfcChipType, deviceFeatures)
    }

    @Suppress("unused")
    @MethodMarker
    fun onInitBinding(binding: EventBus) {
        // Stores the bus, then posts sticky values under the same keys the bundle uses.
        this.binding = binding
        binding.post(ValueChangeEvent.stickyValue(this, "timeStamp", timestampCopy))
        binding.post(ValueChangeEvent.stickyValue(this, "power", isPowered))
    }

    val isPowered: Boolean
        get() = power?.isAccessible ?: false

    val isPowerOn: Boolean
        get() = power?.isOpen ?: false

    fun hasDeviceFeature(deviceFeature: DeviceFeature): Boolean {
        return deviceFeatures.contains(deviceFeature)
    }

    class Builder {
        private val data: MetaData

        constructor(){
            data = MetaData()
        }

        constructor(md: MetaData){
            // Copies so that builder calls never change the passed-in metadata.
            data = md.copy()
        }

        fun withDeviceFeatures(deviceFeatures: Set<DeviceFeature>): Builder {
            // Adds to the existing set instead of replacing it: {A} followed by {B} gives {A, B}.
            data.deviceFeatures = data.deviceFeatures + deviceFeatures
            return this
        }

        fun build(): MetaData {
            // Returns a copy, so later calls on this builder do not affect objects already built.
            return data.copy()
        }

        fun withPower(mpTunnelState: TagLockState) : Builder {
            data.power = mpTunnelState
            return this
        }

        fun withNfcChipType(nfcChipType: TagVendor?): Builder {
            data.nfcChipType = nfcChipType
            return this
        }

        fun withTagUUID(tagUUID: String) : Builder {
            data.tagUUID = tagUUID
            return this
        }

        fun withCurrentTimestamp(): Builder {
            data.timestamp = Date()
            return this
        }

        @AnalyticsEvent
        fun setPowered(isPowered: Boolean): Builder {
            data.power = if(isPowered) OPEN else OFFLINE
            return this
        }

        @AnalyticsEvent
        fun setTimestamp(timestamp: Date): Builder {
            // Copies the date so later changes to the caller's Date are not seen here.
            data.timestamp = Date(timestamp.time)
            return this
        }
    }

    companion object
}
