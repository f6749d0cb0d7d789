/*
 * Button action that passes the original device configuration to ReportConfigurationApplier;
 * canApply offers it only when the report list for that configuration lacks a MID report.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity

import app.device.config.DeviceConfiguration

import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.ReportRepository
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.profile.SlaveType

import reports.ReportConfigurationApplier

internal class ReportConfigurationCallback(private val reportHandler: ReportRepository) : DisplayParameter.ButtonActionHandler {
    override fun execute(
        activity: Activity,
        originalConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration
    ) {
        ReportConfigurationApplier.apply(activity, originalConfiguration)
    }

    /**
     * Loads reports for the MID_SENSOR slave type. A null result gives false, while an empty list
     * gives true because none finds no MID_REPORT entry.
     */
    fun canApply(
        activity: Activity,
        originalConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration
    ): Boolean {
        val availableReports = reportHandler.loadReportsList(originalConfiguration, SlaveType.MID_SENSOR)
        return availableReports.result?.none { it.type == AppSupportedReportType.MID_REPORT } ?: false
    }

}
