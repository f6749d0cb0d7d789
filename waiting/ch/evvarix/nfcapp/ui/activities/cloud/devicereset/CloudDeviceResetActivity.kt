package ch.evvarix.nfcapp.ui.activities.cloud.devicereset

import android.os.Bundle
import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity
import ch.evvarix.nfcapp.ui.activities.TransmitState
import app.devicereset.CloudDeviceResetControllerImpl
import app.devicereset.CloudDeviceResetState
import statecontrol.BaseDeviceActivity
import statecontrol.DeviceScreenController
import statecontrol.StateHandler
import dagger.android.AndroidInjection
import javax.inject.Inject

class CloudDeviceResetActivity : BaseDeviceActivity() {

    @Inject
    lateinit var cloudDeviceResetController: CloudDeviceResetControllerImpl

    private val titleResId = R.string.cloud_device_reset_screen_title

    override fun initStateViews() {
        setStateView(TransmitState.READY,
            ConverterBaseActivity.MessageStateBuilder()
                .setTitles(titleResource(), R.string.empty)
                .setMessagesForMode(R.string.empty, R.string.empty)
                .setIconsForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .buildState())

        setStateView(CloudDeviceResetState.ERROR_HAS_NO_ROLE,
            ConverterBaseActivity.ErrorStateBuilder()
                .setTitles(titleResource(), R.string.cloud_device_reset_error_has_no_role)
                .setMessage2(R.string.empty)
                .buildState())

        setStateView(CloudDeviceResetState.ERROR_CLOUD_UNDER_MAINTENANCE,
            ConverterBaseActivity.ErrorStateBuilder()
                .setTitles(titleResource(), R.string.error_cloud_not_available)
                .setMessage2(R.string.empty)
                .buildState())

        setStateView(CloudDeviceResetState.ERROR_ON_RESET_DEVICE,
            ConverterBaseActivity.ErrorStateBuilder()
                .setTitles(titleResource(), R.string.cloud_device_reset_error_device_reset)
                .setMessage2(R.string.empty)
                .buildState())

    }

    override fun getController(): DeviceScreenController {
        return cloudDeviceResetController
    }

    /**
     * This screen returns no updated configuration to its caller.
     */
    override fun shouldReturnUpdatedConfig(): Boolean {
        return false
    }

    override fun onBackPressed() {
        // From the network error, back finishes with a result instead of the default back
        // handling.
        if (currentState() == CloudDeviceResetState.ERROR_NETWORK_UNAVAILABLE) {
            finishWithResult()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit controller is set before any use;
        // reading it unset throws UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        topBar.setBackVisible(true)
        setTitleVisibility(View.VISIBLE)
        // The state handler is bound to the same injected controller that getController returns.
        stateHandler = StateHandler(cloudDeviceResetController)
        // The screen always opens on the warning, so a reset starts only when the user presses the
        // reset button.
        stateHandler.changeState(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING)
    }

    override fun titleResource() = titleResId

    override fun setupStates() {
        addStateView(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleResource(), R.string.empty)
                .setContinueButton(R.string.cloud_device_reset_button) {
                    stateHandler.changeState(CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS)
                }
                .build())

        // This state has no button, so the user cannot start a second reset while one is running.
        addStateView(CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleResource(), R.string.empty)
                .build())

        addStateView(CloudDeviceResetState.ERROR_NETWORK_UNAVAILABLE,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleResource(), R.string.empty)
                .setContinueButton(R.string.cloud_device_reset_retry_button) {
                        // Retry re-enters the in-progress state, the same state the first reset
                        // attempt uses.
                        stateHandler.changeState(CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS)
                }
                .build())

        addStateView(CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleResource(), R.string.empty)
                .setContinueButton(R.string.cloud_device_reset_exit_button) {
                        // Leaving is offered only after success; it finishes the same way as back
                        // from the network error.
                        finishWithResult()
                }
                .build())
    }
}
