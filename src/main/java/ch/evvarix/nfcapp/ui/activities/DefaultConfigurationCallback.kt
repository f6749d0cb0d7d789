/*
 * Button action that passes the original device configuration to ConfigurationApplier and never
 * blocks the action.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity

import app.device.config.DeviceConfiguration

import ch.evvarix.nfcapp.model.ui.DisplayParameter

import applier.ConfigurationApplier

internal class DefaultConfigurationCallback : DisplayParameter.ButtonActionHandler {

    /**
     * Always returns true, whatever activity or configurations it is given.
     */
    fun canApply(
        activity: Activity,
        originalConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration
    ): Boolean = true

    override fun execute(
        activity: Activity,
        originalConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration
    ) {
        ConfigurationApplier.apply(activity, originalConfiguration)
    }
}
