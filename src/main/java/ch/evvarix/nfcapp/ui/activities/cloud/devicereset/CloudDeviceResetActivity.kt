/*
 * Runs the screen for resetting a device in the cloud as a series of states. It starts on a
 * warning screen, and its button moves to an in-progress state. From there the screen reaches a
 * success, network-error or other error state. Message and error states are defined in
 * initStateViews, while the button-driven configuration screens are bound in initializeViews.
 * Every state uses the same title, and state changes go through a StateHandler built over the
 * injected controller.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.devicereset

import android.os.Bundle
import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.MessageStateBuilder
import ch.evvarix.nfcapp.ui.activities.TransmitState
import app.devicereset.CloudDeviceResetControllerImpl
import app.devicereset.CloudDeviceResetState
import statecontrol.BaseDeviceActivity
import statecontrol.StateHandler
import dagger.android.AndroidInjection
import javax.inject.Inject

class CloudDeviceResetActivity : BaseDeviceActivity() {

    @Inject
    lateinit var cloudDeviceResetController: CloudDeviceResetControllerImpl

    /**
     * Single title shared by every state; it reaches the base class through the titleRes override.
     */
    private val titleResId = R.string.cloud_device_reset_screen_title

    /**
     * The three error states show their reason only as the second title line; their message is
     * left empty.
     */
    override fun initStateViews() {
        defineMessageState(TransmitState.READY,
            MessageStateBuilder()
                .setTitles(titleRes, R.string.empty)
                .setMessagesForMode(R.string.empty, R.string.empty)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .buildState())

        defineMessageState(CloudDeviceResetState.ERROR_HAS_NO_ROLE,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.cloud_device_reset_error_has_no_role)
                .setMessage(R.string.empty)
                .buildState())

        defineMessageState(CloudDeviceResetState.ERROR_CLOUD_UNDER_MAINTENANCE,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.error_cloud_not_available)
                .setMessage(R.string.empty)
                .buildState())

        defineMessageState(CloudDeviceResetState.ERROR_ON_RESET_DEVICE,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.cloud_device_reset_error_device_reset)
                .setMessage(R.string.empty)
                .buildState())

    }

    /**
     * Reads the lateinit field, so it throws until injection in onCreate has run.
     */
    override val controller get() = cloudDeviceResetController

    override fun mustSendUpdateConfig(): Boolean {
        return false
    }

    /**
     * On the network-error screen, back closes the activity with a result instead of taking the
     * base class's back handling.
     */
    override fun onBackPressed() {
        if (currentState() == CloudDeviceResetState.ERROR_NETWORK_UNAVAILABLE) {
            finishWithResult()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the controller is already set if the base class
        // reads it during creation.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setAppBarVisibility(View.VISIBLE)
        // The handler must exist before any state change, and the button callbacks below also
        // depend on it.
        stateHandler = StateHandler(cloudDeviceResetController)
        stateHandler.changeState(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING)
    }

    override val titleRes get() = titleResId

    override fun initializeViews() {
        bindConfigurationState(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleRes, R.string.empty)
                .setContinueButton(R.string.cloud_device_reset_button) {
                    // Confirming the warning starts the reset; the in-progress state has no
                    // button, so the user waits there for the outcome.
                    stateHandler.changeState(CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS)
                }
                .build())

        bindConfigurationState(CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleRes, R.string.empty)
                .build())

        bindConfigurationState(CloudDeviceResetState.ERROR_NETWORK_UNAVAILABLE,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleRes, R.string.empty)
                .setContinueButton(R.string.cloud_device_reset_retry_button) {
                        // Retry re-enters the in-progress state, running the reset again from the
                        // start.
                        stateHandler.changeState(CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS)
                }
                .build())

        bindConfigurationState(CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleRes, R.string.empty)
                .setContinueButton(R.string.cloud_device_reset_exit_button) {
                        // Leaving after success returns a result to the caller.
                        finishWithResult()
                }
                .build())
    }
}
