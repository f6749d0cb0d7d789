/*
 * Base screen that switches between a configuration editor and a message dialog, steered by the
 * ActivityState values passed to updateState. States that wait for the user show the editor and go
 * to ConfigurationUi, and all others show the message view and go to stateUi. onCreate lets
 * subclasses build views and load configurations through onScreenCreated. It then asks
 * ConfigurationUi to save and builds an event bus that joins the UI, the application preferences,
 * the configuration's metadata and the activity itself. The bus is rebuilt whenever the UI profile
 * changes, and communication failures are mapped onto specific error states.
 */
package ch.evvarix.nfcapp.ui.activities

import android.os.Bundle
import androidx.annotation.StringRes
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.ergon.android.util.ExceptionMessages
import ch.ergon.android.util.LogManager
import com.google.common.base.Throwables
import app.device.command.ProgressEvent
import app.connection.ConfigurationException
import app.device.config.DeviceConfiguration
import ui.editor.SwitchableEditor
import eventbus.EventBus
import eventbus.ValueChangeEvent
import util.ViewUtils

/**
 * Subclasses fill in the views through initializeViews, restore state in onScreenCreated and give
 * a title resource, while the layout is fixed by layoutResourceId.
 */
abstract class InputActivity : ConverterBaseActivity() {

    companion object Factory {
        private val logger = LogManager.TagLogger(InputActivity::class.java)
    }

    /**
     * Resolved only when configurationUi is first read, so it has to be set before onCreate first
     * touches configurationUi.
     */
    lateinit var lazyConfigurationUi: dagger.Lazy<ConfigurationUi>

    protected lateinit var applicationPrefs: ApplicationPreferences

    protected lateinit var inputMethodManager: InputMethodManager

    private lateinit var binding: EventBus
    /**
     * Metadata of the edited configuration when one is given, else of the original one. It stays
     * null until loadConfigurations or applyConfigurations runs, and initBinding registers
     * whatever it holds at that moment.
     */
    private var metaData: MetaData? = null
    /**
     * Set once in onCreate when the loaded configuration reports itself locked, and nothing in
     * this class resets it.
     */
    var isLockedState = false
        private set

    private lateinit var configurationView: View
    private lateinit var messageView: View
    /**
     * Starts true because the configuration view is treated as visible first. showMessageView and
     * showConfigurationView use it to skip switches that would change nothing.
     */
    private var showingConfiguration = true


    // ---------------------------------------- abstract methods ----------------------------------------

    protected abstract fun initializeViews()

    /**
     * Runs once from onCreate with the saved instance state, after both containers have been
     * looked up.
     */
    protected abstract fun onScreenCreated(savedInstanceState: Bundle?)

    /**
     * The screen's title; the login screen opened from a device screen shows it too.
     */
    @get:StringRes
    abstract val titleRes: Int


    // ---------------------------------------- Activity lifecycle ----------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the findViewById calls below. onScreenCreated and initBinding come after
        // them, so the state is restored before saveConfiguration runs and before the event bus
        // registers metaData.
        initializeViews()
        configurationView = findViewById(R.id.configuration)
        messageView = findViewById(R.id.message_dialog)
        onScreenCreated(savedInstanceState)
        saveConfiguration()
        initBinding()

        // Read after onScreenCreated, so the lock flag comes from whatever configuration the
        // subclass loaded there.
        if (configurationUi.getConfiguration()!!.isLocked) {
            isLockedState = true
        }
    }

    override fun onDestroy() {
        // The overlay is hidden before the base teardown, and the bus registrations are dropped
        // after it.
        hideOverlayMessage()
        super.onDestroy()
        binding.clear()
    }

    override fun onResume() {
        super.onResume()

        // Each resume posts the switch-state event and, with no view given, closes the keyboard.
        // This relies on the bus built in onCreate.
        applyEditFocus(null)
    }

    override fun onConverterPowerSavingMode() {
        // Both converter callbacks update the shown state first and then let the base class react.
        updateState(TransmitState.CONVERTER_POWER_SAVING)
        super.onConverterPowerSavingMode()
    }

    override fun onConverterConnected() {
        updateState(TransmitState.READY)
        super.onConverterConnected()
    }


    // ---------------------------------------- setup configuration related ----------------------------------------

    val configurationUi: ConfigurationUi by lazy {
        // The injected Lazy is unwrapped on first read, and later reads reuse that same instance.
        lazyConfigurationUi.get()
    }

    /**
     * Loads the initial configuration and optionally a previously edited one.
     */
    protected fun loadConfigurations(originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?, customUiProfile: UiProfile?) {
        // The UI gets both configurations, and metaData follows the edited one when it is present.
        configurationUi.loadConfigurations(originalConfiguration, editedConfiguration, customUiProfile)
        metaData = (editedConfiguration ?: originalConfiguration).metaData
    }

    /**
     * Causes the UI to be initialized from the given configuration.
     */
    fun applyConfigurations(initialConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?) {
        configurationUi.applyConfiguration(initialConfiguration, editedConfiguration)
        metaData = (editedConfiguration ?: initialConfiguration).metaData
    }

    /**
     * Changes the UI profile. Rebinds the UI so that all event listeners are recreated and
     * assures any active editors are closed.
     */
    fun changeUiProfile(uiProfile: UiProfile) {
        configurationUi.setUiProfile(uiProfile)

        // The old bus is cleared before the UI reset and a new one is created after it, so the
        // listeners are bound to the reset UI.
        clearBinding()
        configurationUi.resetUi()
        initBinding()

        // Posts the switch event on the new bus and closes the keyboard.
        applyEditFocus(null)
    }


    // ---------------------------------------- action (edit, save, etc) handling ----------------------------------------

    val currentConfiguration: DeviceConfiguration
        get() = configurationUi.getConfiguration()!!

    val currentEditedConfiguration: DeviceConfiguration
        get() = configurationUi.editedConfiguration

    fun editOnTap(viewToFocus: View?) {
        applyEditFocus(viewToFocus)
    }

    private fun applyEditFocus(focusView: View?) {
        // Each call first posts a change event on the bus for the 'SwitchableValue.SwitchState'
        // key, carrying the DISPLAY and EDIT modes, and only then deals with focus.
        binding.post(
                ValueChangeEvent.change(this, "SwitchableValue.SwitchState", SwitchableEditor.DisplayMode.DISPLAY, SwitchableEditor.DisplayMode.EDIT))

        // without a view to focus, only the keyboard is closed
        if (focusView != null) {
            // The keyboard is asked for only if the view really took focus, and SHOW_IMPLICIT lets
            // the system decline to show it.
            if (focusView.requestFocus()) {
                inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
            }

            // A spinner also gets a click, so its dropdown opens at once.
            if (focusView is Spinner) {
                (focusView as Spinner).performClick()
            }
        } else {
            closeKeyboard()
        }
    }

    fun setAppBarVisibility(visibility: Int) {
        // Each call assigns the message view's back button listener again, while only the
        // configuration view's app bar changes visibility.
        messageView.findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
        configurationView.findViewById<View>(R.id.app_bar).visibility = visibility
    }

    private fun saveConfiguration() {
        // Called once from onCreate, after onScreenCreated has had the chance to load
        // configurations.
        configurationUi.onSaveRequested()
    }


    // ---------------------------------------- state handling ----------------------------------------

    open fun currentState(): ActivityState? {
        // The answer follows whichever container is visible, so the screen reports either the
        // editor's state or the message dialog's state.
        return if (showingConfiguration) {
            configurationUi.uiState
        } else {
            stateUi.currentState
        }
    }

    fun bindConfigurationState(state: ActivityState, definition: ConfigurationUiImpl.StateDefinition) {
        configurationUi.bindState(state, definition)
    }

    fun bindConfigurationStates(states: List<ActivityState>, definition: ConfigurationUiImpl.StateDefinition) {
        // Every listed state gets the same definition, and an empty list binds nothing.
        for (state in states) {
            bindConfigurationState(state, definition)
        }
    }

    fun defineMessageState(state: ActivityState, definition: MessageDialogView.StateDefinition) {
        stateUi.defineState(state, definition)
    }

    open fun updateState(state: ActivityState) {
        // A state whose isWaitingForUser is false makes the message view visible before stateUi
        // receives it. A waiting state switches back to the editor before ConfigurationUi receives
        // it.
        if (state.isWaitingForUser) {
            showConfigurationView()
            configurationUi.setUiState(state)
        } else {
            showMessageView()
            stateUi.setState(state)
        }
    }

    private fun showMessageView() {
        if (showingConfiguration) {
            configurationView.visibility = View.GONE
            messageView.visibility = View.VISIBLE

            // stateUi renders here only when the message view becomes visible, and staying on that
            // view does not render again in this method.
            stateUi.render()
            showingConfiguration = false
        }
    }

    private fun showConfigurationView() {
        if (!showingConfiguration) {
            configurationView.visibility = View.VISIBLE
            messageView.visibility = View.GONE

            showingConfiguration = true
        }
    }

    private fun currentView(): View {
        return if (showingConfiguration) configurationView else messageView
    }


    // ---------------------------------------- other overrides ----------------------------------------

    override fun getOverlayMessageView(): TextView =
        currentView().findViewById(R.id.overlay_message_text_view)

    override val layoutResourceId: Int get() = R.layout.activity_configuration_with_message

    protected open fun onCommunicationFailed(cause: Exception) {
        logger.warnAndFlush("Communication failed (%s): %s", ExceptionMessages.describeRootCause(cause), Throwables.getStackTraceAsString(cause))
        // The vibration progress is reset and the generic retry error is shown first. The checks
        // below replace that state with a more specific one when the exception's hint allows it.
        vibrateCommand.execute(ProgressEvent.reset())
        updateState(TransmitState.ERROR_TRY_AGAIN)

        if (cause is ConfigurationException) {
            when (cause.hint) {
                ConfigurationException.ErrorRemedy.USE_NEW_DEVICE -> updateState(TransmitState.ERROR_NOT_NEW_DEVICE)
                ConfigurationException.ErrorRemedy.TURN_POWER_ON -> updateState(TransmitState.ERROR_POWER_ON)
                // Both hints are resolved by the exception's class. Example: a
                // WrongDeviceTypeException ends on ERROR_WRONG_TYPE with its expected and actual
                // types as arguments, while a class matching neither subclass leaves
                // ERROR_TRY_AGAIN in place.
                ConfigurationException.ErrorRemedy.WRONG_DEVICE_TYPE, ConfigurationException.ErrorRemedy.WRONG_DEVICE -> {
                    if (cause is ConfigurationException.WrongDeviceException) {
                        val state = TransmitState.ERROR_WRONG_DEVICE
                        setStateArguments(state, cause.expectedType)
                        updateState(state)
                    } else if (cause is ConfigurationException.WrongDeviceTypeException) {
                        val state = TransmitState.ERROR_WRONG_TYPE
                        setStateArguments(state, cause.expectedType, cause.actualType)
                        updateState(state)
                    }
                }
                ConfigurationException.ErrorRemedy.PROFILE_MISMATCH -> updateState(TransmitState.ERROR_PROFILE_MISMATCH)
                ConfigurationException.ErrorRemedy.WRONG_POWER_STATE -> updateState(TransmitState.ERROR_WRONG_POWER_STATE)
                ConfigurationException.ErrorRemedy.UNSUPPORTED_TAG -> updateState(TransmitState.ERROR_UNSUPPORTED_TAG)
                else -> logger.debug("Ignoring ReadWriteException cause on scan failed: %s", cause.hint)
            }
        }
        // Runs on every failure path, after the final state has been set.
        hideOverlayMessage()
    }


    // ---------------------------------------- Data binding ----------------------------------------

    private fun initBinding() {
        // Creates a new bus on every call, and changeUiProfile clears the previous one before
        // calling this.
        binding = EventBus.create()

        configurationUi.bindView(binding)

        binding.register(applicationPrefs)
        binding.register(metaData)

        binding.register(this)
        // initialize runs only after the UI, the preferences, the metadata and the activity have
        // all been registered.
        binding.initialize()
    }

    private fun closeKeyboard() {
        ViewUtils.hideKeyboard(window.decorView)
    }

    private fun clearBinding() {
        binding.clear()
    }

}
