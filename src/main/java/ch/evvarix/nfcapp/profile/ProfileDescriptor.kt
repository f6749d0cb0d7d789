/*
 * Summarizes a device profile and its optional UI profile in one immutable value for listing and
 * choosing profiles. The secondary constructor copies name, source, versions and subprofiles from
 * the device profile. It takes the description and demo setting from the UI profile and falls back
 * to an empty description and PoweredMode.NO when that profile is null.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.PoweredMode
import ch.evvarix.nfcapp.model.ui.UiProfile

data class ProfileDescriptor(
        val deviceProfileName: String,
        val source: DeviceProfile.ProfileSource,
        val deviceDescription: String,
        val deviceHeaderVersion: Int,
        val deviceDataVersion: Int,
        val subprofiles: List<DataProfileId>,
        val simulateInDemoMode: PoweredMode,
        val demoModeProfileNameResource: Int?
){
    constructor(deviceProfile: DeviceProfile, uiProfile: UiProfile?): this(
            deviceProfileName = deviceProfile.name,
            source = deviceProfile.source,
            deviceDescription = uiProfile?.deviceDescription ?: "",
            deviceHeaderVersion = deviceProfile.headerVersion,
            deviceDataVersion = deviceProfile.dataVersion,
            subprofiles = deviceProfile.subprofiles.toList(),
            simulateInDemoMode = uiProfile?.simulateInDemoMode ?: PoweredMode.NO,
            demoModeProfileNameResource = null,
    )

    /**
     * Only header version 1 together with data version 1 counts as demo compatible; for example 1
     * and 2 gives false.
     */
    val demoModeCompatible = deviceHeaderVersion == 1 && deviceDataVersion == 1

    companion object Factory
}
