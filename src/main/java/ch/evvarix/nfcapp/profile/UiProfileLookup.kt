/*
 * Looks up the UI profile and warnings for a device profile by its name, falling back to the empty
 * UI profile or an empty list when the name is absent.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.UiProfile
import java.util.LinkedHashMap

class UiProfileLookup {

    private val profilesByName = LinkedHashMap<String, ProfilePairWithWarnings>()

    fun getUiProfile(deviceProfile: DeviceProfile): UiProfile = profilesByName[deviceProfile.name]?.uiProfile ?: UiProfile.EMPTY_UI_PROFILE

    fun getWarnings(deviceProfile: DeviceProfile): List<ProfileWarning> = profilesByName[deviceProfile.name]?.profileWarnings ?: emptyList()

    fun getProfiles(): Map<String, ProfilePairWithWarnings> = profilesByName

}
