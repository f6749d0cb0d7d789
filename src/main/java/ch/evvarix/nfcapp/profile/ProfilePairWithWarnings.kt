/*
 * Pairs a device profile with its UI profile and the list of profile warnings kept alongside them.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.UiProfile

data class ProfilePairWithWarnings(
        val deviceProfile: DeviceProfile,
        val uiProfile: UiProfile,
        val profileWarnings: List<ProfileWarning>
)
