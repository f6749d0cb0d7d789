package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ButtonActionHandler

/**
 * Action that does nothing.
 * Used as a fallback when no valid action is available.
 */
internal class NoOpAction : ButtonActionHandler {
    /**
     * Leaves the activity and both configurations untouched, so pressing a button without an
     * action does nothing.
     */
    override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
        // Do nothing
    }
}
