/*
 * Turns a display parameter into the handler that runs when its button is pressed. resolveAction
 * prefers the parameter's buttonAction enum and maps it through createAction. Without one, it
 * falls back to the parameter's own dpButtonAction and then to NoOpAction. Stateless actions are
 * shared private singletons that forward the activity and configuration to a device, report,
 * ownership or commissioning entry point. The configuration callbacks and the profile workflow
 * handler are built fresh on each call. The report repository sits behind a Dagger Lazy, so it is
 * only obtained when a START_MID_REPORT button is resolved.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import app.commissioning.CommissioningLauncher
import app.device.config.DeviceConfiguration
import app.reports.openReports
import cloudreset.CloudDeviceReset
import dagger.Lazy
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.ReportRepository
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ButtonAction
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ButtonActionHandler
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import commissioning.CommissioningIntents
import ownership.ConverterId
import device.DeviceActions

/**
 * Resolves button actions from display parameters.
 */
class ButtonActionResolver(
    private val reportHandler: Lazy<ReportRepository>,
    private val profileFactory: DeviceProfileFactory
) {
    /**
     * Resolves button actions from display parameters.
     */
    fun resolveAction(displayParameter: DisplayParameter): ButtonActionHandler {
        val buttonAction = displayParameter.buttonAction
        val name = displayParameter.name
        // The enum wins over dpButtonAction: a parameter carrying both gets the mapped handler,
        // and its dpButtonAction is ignored.
        return if (buttonAction != null) {
            // name must be non-null whenever buttonAction is set; a null name makes !! throw a
            // NullPointerException here, even for actions that never use the name.
            createAction(buttonAction, name!!)
        } else {
            displayParameter.dpButtonAction ?: NoOpAction()
        }
    }

    private fun createAction(buttonAction: ButtonAction, displayParameterName: String): ButtonActionHandler {
        // Because this when is used as an expression, it must cover every ButtonAction constant,
        // so a new constant does not compile until it gets a branch here.
        return when (buttonAction) {
            ButtonAction.START_CALIBRATION_DIALOG -> OpenCalibrationDialogAction
            ButtonAction.START_MID_ACTIVATION -> DefaultConfigurationCallback()
            // Lazy.get() obtains the repository on the first START_MID_REPORT resolution, and
            // Dagger's Lazy returns that same instance on later calls.
            ButtonAction.START_MID_REPORT -> ReportConfigurationCallback(reportHandler.get())
            ButtonAction.RESET_CONFIGURATION -> ResetConfigurationAction
            ButtonAction.RESTART_DEVICE -> RestartDeviceAction
            ButtonAction.DIGITAL_OWNERSHIP -> DigitalOwnershipAction
            // Only this branch uses the display parameter name, passing it with the profile
            // factory to the new handler.
            ButtonAction.CONFIGURED_WORKFLOW -> ProfileWorkflowButtonHandler(profileFactory, displayParameterName)
            ButtonAction.LOAD_COMMISSIONING_REPORT -> LoadCommissioningReportAction
            ButtonAction.LOAD_CALIBRATION_CERTIFICATE -> LoadCalibrationCertificateAction
            ButtonAction.LOAD_MID_REPORT -> LoadZalveNixAction
            ButtonAction.CLOUD_DEVICE_RESET -> CloudDeviceResetAction
            ButtonAction.SIMPLE_COMMISSIONING -> SimpleCommissioningAction
            ButtonAction.PR_JR_QR_COMMISSIONING -> PrJrQrCommissioningAction
        }
    }

    private object OpenCalibrationDialogAction : ButtonActionHandler {
        /**
         * Only this handler and RestartDeviceAction read editedConfiguration; every other handler
         * here acts on originalConfiguration alone.
         */
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            CalibrationEntry().openCalibrationDialog(activity, originalConfiguration, editedConfiguration)
        }
    }

    private object ResetConfigurationAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            DeviceActions.reset(activity, originalConfiguration)
        }
    }

    private object RestartDeviceAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            // The third argument is true when differsFrom reports that the edited configuration is
            // not the same as the original one.
            DeviceActions.restart(activity, originalConfiguration, originalConfiguration.differsFrom(editedConfiguration))
        }
    }

    private object DigitalOwnershipAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            ConverterId.openDigitalOwnership(activity, originalConfiguration)
        }
    }

    /**
     * The three report handlers share openReports and differ only in the report type;
     * LOAD_MID_REPORT reaches LoadZalveNixAction and the MID_REPORT type.
     */
    private object LoadCommissioningReportAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            openReports(activity, originalConfiguration, AppSupportedReportType.COMMISSIONING_REPORT)
        }
    }

    private object LoadCalibrationCertificateAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            openReports(activity, originalConfiguration, AppSupportedReportType.CALIBRATION_REPORT)
        }
    }

    private object LoadZalveNixAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            openReports(activity, originalConfiguration, AppSupportedReportType.MID_REPORT)
        }
    }

    private object CloudDeviceResetAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            CloudDeviceReset.reset(activity, originalConfiguration)
        }
    }

    /**
     * SIMPLE_COMMISSIONING and PR_JR_QR_COMMISSIONING go to two different launchers,
     * CommissioningIntents and CommissioningLauncher, and each is given only the original
     * configuration.
     */
    private object SimpleCommissioningAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            CommissioningIntents.launch(activity, originalConfiguration)
        }
    }

    private object PrJrQrCommissioningAction : ButtonActionHandler {
        override fun execute(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
            CommissioningLauncher.launch(activity, originalConfiguration)
        }
    }
}
