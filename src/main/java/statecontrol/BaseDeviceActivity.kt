/*
 * Base activity for a device screen that drives a DeviceScreenController through a StateHandler
 * and reflects its states on the screen. onCreate builds the ZalveNixView helper and initializes
 * the controller; onScreenCreated then reads the device configuration from the intent and loads it
 * with the profile from createUiProfile. Back presses, login results and converter callbacks
 * become state changes, and converter events are dropped while a non-idle controller state is
 * active. Cloud uploads build requests from the current and given configurations and report a
 * CloudException through the controller. Subclasses supply the controller and decide whether the
 * finish result carries the updated configuration.
 */
package statecontrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.connection.ConfigurationException
import app.connection.ConnectionHandle
import app.device.command.ProgressEvent
import app.device.config.DeviceConfiguration
import app.ui.assistant.ZalveNixView
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.model.config.BundleData.Companion.requireBundleExtra
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.ActivityState
import ch.evvarix.nfcapp.ui.activities.InputActivity
import ch.evvarix.nfcapp.ui.activities.TransmitState
import ch.ergon.android.util.LogManager.TagLogger
import javax.inject.Inject

abstract class BaseDeviceActivity : InputActivity() {
    abstract val controller: DeviceScreenController;
    /**
     * Registered while the activity is constructed, as the Activity Result API requires before the
     * activity starts; a RESULT_OK result resumes at stateAfterLogin, and any other result
     * finishes the screen.
     */
    val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::onActivityResultReceived
    );

    /**
     * Must be assigned before onBackPressed, finishWithResult, changeState or the connection
     * callbacks that refresh it run, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stateHandler: StateHandler;
    lateinit var fullUiProfile: UiProfile;
    lateinit var deviceConfiguration: DeviceConfiguration;
    lateinit var uiHandler: ZalveNixView;
    /**
     * Entered on the UI thread when the launched activity returns RESULT_OK, so it must be set
     * before that result arrives.
     */
    lateinit var stateAfterLogin: ControllerState<*>;

    @Inject
    lateinit var profileFactory: DeviceProfileFactory;

    @Inject
    lateinit var applicationPreferences: ApplicationPreferences;

    @Inject
    lateinit var cloudRequestFactory: CloudRequestBuilder;

    /**
     * Binds the screen's configuration-view states (setupConfigurations) before the configuration
     * is loaded.
     */
    override fun initializeViews() {
        setupConfigurations();
    }

    /**
     * The converter states of the base, then the screen's own message states (setupStates).
     */
    override fun initStateViews() {
        super.initStateViews();
        setupStates();
    }

    protected open fun setupConfigurations() {
    }

    protected open fun setupStates() {
    }

    override fun shouldAutoConnect(): Boolean {
        return false;
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false;
    }

    /**
     * If the current state maps to another state through getState, that state is entered first;
     * with the ControllerState default getState returning the state itself, only states that
     * override it take this branch. Otherwise an error state leaves the screen after showing the
     * main screen when it is a configuration error, or falls back to READY; a non-error state
     * finishes with a result. currentState() must be non-null here, because !! throws otherwise.
     */
    override fun onBackPressed() {
        val state = stateHandler.currentState;

        if (state != state.getState(controller)) {
            changeState(state.getState(controller));
        } else {
            if (currentState()!!.isError) {
                if (currentState()!!.isConfigurationError) {
                    controller.showMainScreen();
                    super.onBackPressed();
                } else {
                    updateState(TransmitState.READY);
                }
            } else {
                finishWithResult();
            }
        }
    }

    /**
     * The main screen is shown for configuration errors and for states the controller supports,
     * and any other state only clears messages. Resetting the handler then calls onStateLeave with
     * onExit true and returns it to IdleState.INIT before the result is set and the activity
     * leaves.
     */
    open fun finishWithResult() {
        if (currentState()!!.isConfigurationError || controller.isStateSupported(currentState()!!)) {
            controller.showMainScreen();
        } else {
            controller.clearMessages();
        }

        stateHandler.reset();

        val result = Intent();

        // The configuration extras go back under the "updatedConfig" key only when the subclass
        // asks for them.
        if (mustSendUpdateConfig()) {
            result.putExtra("updatedConfig", currentConfiguration.extras)
        }

        setResult(1, result);
        super.onBackPressed();
    }

    /**
     * Returns CONVERTER_OFF when a converter is in use but not connected. Returns null, meaning no
     * state to apply, when the NFC device is connected or the state UI is already running.
     * Otherwise it returns READY, and with a converter in use READY is also applied through
     * resetAndSetState before returning.
     */
    fun resolveInitialState(): ActivityState? {
        if (isConverterInUse && !bluetoothConverterManager.isConnected()) {
            return TransmitState.CONVERTER_OFF;
        }

        if (nfcDeviceComManager.isConnected() || stateUi.currentState.isRunning) {
            return null;
        } else {
            if (isConverterInUse) {
                resetAndSetState(TransmitState.READY);
            }

            return TransmitState.READY;
        }
    }

    /**
     * The configuration UI is refreshed, the overlay hidden and an idle progress event sent before
     * an outcome is chosen: a ConfigurationException whose hint is TRY_AGAIN advances progress and
     * shows ERROR_TRY_AGAIN, and any other exception goes to onCommunicationFailed.
     */
    fun handleTransmitError(e: Exception) {
        configurationUi.refreshUi();
        hideOverlayMessage();
        vibrateCommand.execute(ProgressEvent.idle());
        if (e is ConfigurationException && e.hint == ConfigurationException.ErrorRemedy.TRY_AGAIN) {
            stateUi.advanceProgress();
            updateState(TransmitState.ERROR_TRY_AGAIN);
        } else {
            onCommunicationFailed(e);
        }
    }

    override fun onScreenCreated(savedInstanceState: Bundle?) {
        // This must run first, because createUiProfile reads deviceConfiguration, which stays
        // unassigned until then.
        loadDeviceConfiguration();
        loadConfigurations(
            deviceConfiguration,
            null,
            createUiProfile()
        );
    }

    // Connection events are ignored while a non-idle controller state is active.
    override fun onConverterPowerSavingMode() {
        val state = currentState();

        if (state is ControllerState<*> && !state.isIdle) {
            return;
        }

        super.onConverterPowerSavingMode();
    }

    override fun onConverterConnected() {
        val state = currentState();

        if (state is ControllerState<*> && !state.isIdle) {
            return;
        }

        super.onConverterConnected();
        // After the base handling, refresh re-enters the current state so that it can react to the
        // new connection.
        stateHandler.refresh();
    }

    override fun onConverterDisconnected() {
        val state = currentState();

        if (state is ControllerState<*> && !state.isIdle) {
            return;
        }

        super.onConverterDisconnected();
    }

    override fun onConverterBatteryLow() {
        val state = currentState();

        if (state is ControllerState<*> && !state.isIdle) {
            return;
        }

        super.onConverterBatteryLow();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The Handler is bound to the main looper, so anything posted through it runs on the UI
        // thread.
        uiHandler = ZalveNixView(this, Handler(Looper.getMainLooper()));
        controller.initialize();
    }

    /**
     * Builds a profile from the device profile with a single screen that uses the CONFIGURATION
     * layout; deviceConfiguration must already be loaded.
     */
    private fun buildDefaultUiProfile(): UiProfile {
        val builder = UiProfile.Builder(this.deviceConfiguration.profile);

        builder.addScreen(
            Screen.Builder()
                .setLayout(Screen.ScreenLayout.CONFIGURATION)
                .build()
        );

        return builder.build();
    }

    /**
     * Subclasses override this to supply their own screens; it is called from onScreenCreated
     * after the device configuration is loaded.
     */
    open fun createUiProfile(): UiProfile {
        return buildDefaultUiProfile();
    }

    /**
     * Advances the progress display and re-enters the current state so it can act on the opened
     * connection; the handle itself is not used.
     */
    override fun onConnectionOpened(connection: ConnectionHandle?) {
        stateUi.advanceProgress();
        stateHandler.refresh();
    }

    private fun onActivityResultReceived(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            changeStateOnUiThread(stateAfterLogin);
        } else {
            finishWithResult();
        }
    }

    fun isDeviceConfigured(): Boolean {
        return deviceConfiguration.isReady;
    }

    fun loadDeviceConfiguration() {
        // The cast throws ClassCastException if the bundle does not build a DeviceConfiguration.
        deviceConfiguration = BundleData.create<BundleData<*>>(
            intent.requireBundleExtra("deviceConfiguration"),
            this
        ) as DeviceConfiguration;
        // fullUiProfile is the factory's complete profile for this device and is kept apart from
        // the profile that createUiProfile builds.
        fullUiProfile = profileFactory.getUiProfile(deviceConfiguration.profile);
    }

    fun showLoading() {
        vibrateCommand.execute(ProgressEvent.loading());
    }

    /**
     * A null configuration is ignored; otherwise it replaces deviceConfiguration and is shown with
     * both property filters set to ALL_PROPERTIES.
     */
    fun applyConfiguration(configuration: DeviceConfiguration?) {
        if (configuration != null) {
            deviceConfiguration = configuration;
            configurationUi.showFilteredConfiguration(
                configuration,
                DevicePropertyFilter.ALL_PROPERTIES,
                DevicePropertyFilter.ALL_PROPERTIES
            );
        }
    }

    abstract fun mustSendUpdateConfig(): Boolean;

    /**
     * Defaults to currentConfiguration. A CloudException from building or sending the requests is
     * logged and shown through the controller rather than propagated.
     */
    fun sendDeviceDataSampleToCloud(
        configuration: DeviceConfiguration = currentConfiguration
    ) {
        try {
            val requests =
                cloudRequestFactory.createConfigurationRequests(configuration);
            sendCloudRequestsIfAny(requests);
        } catch (ex: CloudException) {
            LOG.error("Unable to send cloud request.", ex);
            controller.showCloudError(ex);
        }
    }

    /**
     * Same as sendConfigChangeToCloud, except that the third createChangeRequests argument is
     * true.
     */
    fun sendConfigUpdateToCloud(updateConfiguration: DeviceConfiguration) {
        try {
            val requests = cloudRequestFactory.createChangeRequests(
                currentConfiguration,
                updateConfiguration,
                true
            );
            sendCloudRequestsIfAny(requests);
        } catch (ex: CloudException) {
            LOG.error("Unable to send cloud request.", ex);
            controller.showCloudError(ex);
        }
    }

    fun sendConfigChangeToCloud(updateConfiguration: DeviceConfiguration) {
        try {
            val requests = cloudRequestFactory.createChangeRequests(
                currentConfiguration,
                updateConfiguration,
                false
            );
            sendCloudRequestsIfAny(requests);
        } catch (ex: CloudException) {
            LOG.error("Unable to send cloud request.", ex);
            controller.showCloudError(ex);
        }
    }

    /**
     * An empty request list sends nothing.
     */
    private fun sendCloudRequestsIfAny(cloudRequests: List<CloudRequest>) {
        if (!cloudRequests.isEmpty()) {
            sendCloudRequests(cloudRequests);
        }
    }

    fun refreshUi() {
        configurationUi.refreshUi();
    }

    fun changeState(newState: ControllerState<*>) {
        stateHandler.changeState(newState)
    }

    /**
     * Lets code running off the main thread change state; runOnUiThread runs the change
     * immediately when it is already on the UI thread and posts it otherwise.
     */
    fun changeStateOnUiThread(newState: ControllerState<*>) {
        runOnUiThread({ changeState(newState); });
    }

    companion object {
        private val LOG = TagLogger(BaseDeviceActivity::class.java);
    }
}
