/*
 * Screen state for editing the advanced device configuration. On entry it shows the loading
 * indicator and the advanced screen with both the initial and the edited configuration, and on
 * leave it hides the indicator.
 */
package app.commissioning.states

import app.commissioning.CommissioningController
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ActivityState

/**
 * Passing true means that going back rebuilds the basic state so that it resets its configuration
 * on entry.
 */
class AdvancedConfigurationState(
   private val initialState: DeviceConfiguration,
   val editedConfiguration: DeviceConfiguration,
   val uiProfile: UiProfile,
   previousState: BasicConfigurationState
) : BaseState(previousState, true, "PR_JR_QR_COMMISSIONING_ADVANCED_CONFIGURATION") {

   override fun getEnterState(controller: CommissioningController): ActivityState {
      controller.setLoadingVisible(true)
      controller.showAdvancedConfiguration(step, uiProfile, initialState, editedConfiguration)
      return this
   }

   override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
      controller.setLoadingVisible(false)
   }
}
