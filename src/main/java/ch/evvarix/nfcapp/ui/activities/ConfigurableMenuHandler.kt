/*
 * Adds an optional, profile-defined entry to the action menu and builds the UI profile that holds
 * it. buildUiProfile copies the full profile from the factory into a fresh builder.
 * showConfigurableMenuOption reveals the entry with the profile's title. isConfigurableMenuItem
 * lets callers recognise a tap on it, and openConfiguration then hands the device configuration to
 * launchConfiguration.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import app.device.config.DeviceConfiguration

class ConfigurableMenuHandler(
    private val deviceProfileFactory: DeviceProfileFactory,
) {
    private val configurableMenuOptionId =
        R.id.action_configurable_menu_option

    /**
     * The item is only ever made visible here, never hidden. If the profile has no option, its
     * visibility is left unchanged.
     */
    fun showConfigurableMenuOption(actionMenu: Menu, fullUiProfile: UiProfile) {
        if (fullUiProfile.hasConfigurableMenuOption()) {
            actionMenu.findItem(configurableMenuOptionId).isVisible = true
            actionMenu.findItem(configurableMenuOptionId).setTitle(
                fullUiProfile.configurableMenuOption.layout.titleStringId
            )
        }
    }

    /**
     * The new profile takes the full profile's strings, parameters, every release code module and
     * its configurable menu option screen.
     */
    fun buildUiProfile(deviceProfile: DeviceProfile): UiProfile {
        val fullUiProfile = deviceProfileFactory.getUiProfile(deviceProfile)
        val builder = UiProfile.Builder(deviceProfile).setStrings(fullUiProfile.strings)

        builder.addParameters(fullUiProfile.parameters)
        fullUiProfile.releaseCodeModules.forEach {
            builder.addReleaseCodeModule(it)
        }
        builder.addScreen(fullUiProfile.configurableMenuOption)

        return builder.build()
    }

    fun openConfiguration(activity: Activity, initialConfiguration: DeviceConfiguration) {
        launchConfiguration(activity, initialConfiguration)
    }

    fun isConfigurableMenuItem(item: MenuItem): Boolean =
        item.itemId == configurableMenuOptionId
}
