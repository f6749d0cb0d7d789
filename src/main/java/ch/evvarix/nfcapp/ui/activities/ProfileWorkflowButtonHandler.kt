/*
 * Handles the button of a display parameter tied to a named workflow. isPrimary looks the name up
 * in the UI profile built from the original configuration's profile, and execute opens the
 * workflow editor for that name.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity

import app.device.config.DeviceConfiguration

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.profile.DeviceProfileFactory

import workflow.WorkflowEditor

internal class ProfileWorkflowButtonHandler(
        private val profileFactory: DeviceProfileFactory,
        private val displayParameterName: String
    ) : DisplayParameter.ButtonActionHandler {

    /**
     * Primary only if the original profile's UI profile has a workflow named displayParameterName marked
     * primary; false when none matches.
     */
    override fun isPrimary(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration): Boolean {
        val uiProfile = profileFactory.getUiProfile(originalConfiguration.profile)
        return uiProfile.configurableWorkflows.firstOrNull { it.name == displayParameterName }?.isButtonPrimary ?: false
    }

    override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
        // Only the original configuration is passed on; the edited configuration is not used.
        WorkflowEditor.edit(activity, originalConfiguration, displayParameterName)
    }
}
