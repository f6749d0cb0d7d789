package app.commissioning

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.model.ui.PrJrQrApplicationSelectionConfiguration
import ch.evvarix.nfcapp.model.ui.PrJrQrCommissioningConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.WorkflowStep
import statecontrol.DeviceScreenController

/**
 * Screen operations that the commissioning states call when they are entered.
 */
interface CommissioningController : DeviceScreenController {

   val commissioningConfiguration: PrJrQrCommissioningConfiguration

   fun showWriteStep(step: WorkflowStep)

   fun showReadStep(step: WorkflowStep)

   /**
    * AdvancedConfigurationState passes the unedited configuration first and the edited one second.
    */
   fun showAdvancedConfiguration(
      step: WorkflowStep,
      uiProfile: UiProfile,
      initialConfiguration: DeviceConfiguration,
      editedConfiguration: DeviceConfiguration
   )

   fun showWriteWithProfile(
      step: WorkflowStep,
      uiProfile: UiProfile,
      configuration: DeviceConfiguration
   )

   fun showApplicationSelection(configurations: List<PrJrQrApplicationSelectionConfiguration>)

   /**
    * resetConfiguration is false when going back here from the read or write states.
    */
   fun showBasicConfiguration(step: WorkflowStep, resetConfiguration: Boolean)

   /** Called once a running step (read or write) has been entered and shown. */
   fun resetScreen()

   /** Shows (or hides) the result of the workflow with its icon and message. */
   fun showResultScreen(visible: Boolean, @DrawableRes icon: Int? = null, @StringRes messageResId: Int? = null)
}
