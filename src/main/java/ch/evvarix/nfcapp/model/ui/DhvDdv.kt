package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProfile

/**
 * A device profile named by its header version (dhv) and data version (ddv).
 */
data class DhvDdv(val dhv: Int, val ddv: Int) {

    constructor(deviceProfile: DeviceProfile) : this(deviceProfile.headerVersion, deviceProfile.dataVersion)

    fun matches(deviceProfile: DeviceProfile): Boolean = deviceProfile.headerVersion == dhv && deviceProfile.dataVersion == ddv

    override fun toString(): String = String.format("DHV 0x%X / DDV 0x%X", dhv, ddv)

    companion object {
        @JvmStatic
        fun comparator(): Comparator<DhvDdv> = compareBy<DhvDdv> { it.dhv }.thenBy { it.ddv }
    }
}
