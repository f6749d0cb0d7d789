/*
 * Drives a full-screen state dialog for reading and writing devices, either through the phone's
 * own NFC or through a Bluetooth converter. onCreate builds the MessageDialogView and registers
 * the state definitions. onResume refreshes their arguments and buttons, then either checks the
 * Bluetooth requirements and registers this activity as the converter's connection listener, or
 * checks NFC availability. After that, the converter callbacks move the dialog between READY,
 * CONVERTER_OFF, CONVERTER_POWER_SAVING and CONVERTER_UPDATE. onPause runs a once-per-resume
 * runnable that disables and releases the converter. The flags triggerUpdatePending and
 * runScheduled carry state between these callbacks, and the nested builders create state
 * definitions whose message or icon depends on the connection mode.
 */
package ch.evvarix.nfcapp.ui.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Vibrator
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.mp.NfcActivity
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.ui.activities.MessageDialogView.StateDefinition
import ch.ergon.android.util.LogManager
import app.device.command.ProgressEvent
import app.connection.ConnectionHandle
import app.connection.NfcAvailabilityDialog
import app.gateway.ActivityLifecycleConnector
import app.gateway.BluetoothPermissionChecker
import app.gateway.ConverterCallbacks
import app.gateway.ConverterConnectionManager
import notice.UserNotice
import javax.inject.Provider
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subclasses must supply layoutResourceId. They may override shouldAutoConnect, addDebugMenuItems,
 * getOverlayMessageView, showOverlayMessage and initStateViews to change the defaults set here.
 */
abstract class ConverterBaseActivity : NfcActivity(), ConverterCallbacks, ConverterFirmwareUpdater.UpdateRequestListener {
    /**
     * Key for the mode-dependent providers built in StateViewBuilder. The value is picked again on
     * each read from isConverterInUse, so it is never stored.
     */
    enum class ConnectionType {
        DIRECT_NFC,
        CONVERTER
    }

    lateinit var vibrator: Vibrator
    protected lateinit var vibrateCommand: ProgressEvent
    /**
     * Built when the activity is constructed, with this activity as its host. It is shown only
     * from onResume when isConverterInUse is false and NFC is not available, and its settings
     * action opens ConnectionSettingsActivity.
     */
    private val nfcAvailabilityDialog = NfcAvailabilityDialog(
        this,
        NfcAvailabilityDialog.OpenConnectionSettingsInfo(
            R.string.connection_settings,
            Runnable { startConnectionSettings() })
    )
    lateinit var bluetoothConverterConnectionHandler: ActivityLifecycleConnector
    lateinit var bluetoothConverterManager: ConverterConnectionManager
    lateinit var bluetoothSettingsHelper: BluetoothPermissionChecker
    /**
     * Set when a converter state update is requested. onConverterDisconnected then shows CONVERTER_OFF even
     * over a busy state. onConverterDisconnected, onConverterPowerSavingMode and onConverterConnected clear it.
     */
    private var triggerUpdatePending: Boolean = false
    private var noticeDialog: AlertDialog? = null
    lateinit var bluetoothConverterUpdateUi: ConverterFirmwareUpdater
    /**
     * Set to true by the first createPauseRunnable call after a resume and reset to false in
     * onResume. finishPendingPause checks it, so a pause runnable that runs after a later resume
     * does nothing.
     */
    private val runScheduled: AtomicBoolean = AtomicBoolean(false)
    lateinit var userNotice: UserNotice
    /**
     * Assigned in onCreate. Any member that touches stateUi before that throws, because a lateinit
     * property is read before it is set.
     */
    lateinit var stateUi: MessageDialogView
        private set
    protected lateinit var deviceProfileFactory: DeviceProfileFactory
    protected lateinit var cloudStateUiHandler: CloudStateUiHandler

    /**
     * A new AppState is built from this activity and prefs on every call, and nothing is cached
     * here.
     */
    fun getAppState(): AppState = AppState(this, prefs)

    /**
     * Its result becomes the trigger flag of requestConverterState. With false, the listener is
     * registered without marking an update as pending.
     */
    protected open fun shouldAutoConnect(): Boolean {
        return true
    }

    /**
     * Sets the arguments the state's text shows; the caller then shows the state. Does nothing if
     * no definition was registered for the state.
     */
    fun setStateArguments(state: ActivityState, vararg arguments: String) {
        stateUi.getStateDefinition(state)?.setArgs(*arguments)
    }

    private fun startConnectionSettings() {
        // The intent is built from the application context but started from this activity.
        val context: Context = applicationContext
        startActivity(ConnectionSettingsActivity.createIntent(context))
    }

    protected fun hideDebugMenuItems(menu: Menu) {
        // Removes the whole debug group. The findItem result is null-checked, so a menu without
        // the reload item is left unchanged.
        menu.removeGroup(R.id.dummyMenuGroup_debug)
        menu.findItem(R.id.action_reload_profiles)?.setVisible(false)
    }

    protected open fun addDebugMenuItems(menu: Menu) {}

    companion object {
         private val log: LogManager.TagLogger =
            LogManager.TagLogger(ConverterBaseActivity::class.java)
    }

    protected val isConverterUsable: Boolean
        get() = isConverterInUse && bluetoothConverterManager.isConnected()

    /**
     * When Bluetooth is not ready, the requirements check gets a callback that its dialogs run when
     * the user declines, switching to the phone's NFC, and no connection listener is registered
     * here. Otherwise this activity registers directly, with auto-connect taken from
     * shouldAutoConnect.
     */
    private fun ensureBluetoothReady() {
        // This action is used only in the not-ready branch. The requirements check runs it when
        // the user declines, and at that point no connection listener has been registered.
        val action = Runnable { switchToNfc(this) }
        if (!bluetoothSettingsHelper.isReadyForBluetooth()) {
            bluetoothSettingsHelper.checkBluetoothRequirements(this, action)
        } else {
            requestConverterState(shouldAutoConnect())
        }
    }

    /**
     * The converter selection is cleared first. The dialog's arguments and buttons are then
     * rebuilt, and READY is shown last.
     */
    private fun switchToNfc(activity: ConverterBaseActivity) {
        activity.getAppState().setSelectedConverter(null)
        activity.refreshStateUi()
        activity.stateUi.setState(TransmitState.READY)
    }

    private fun releaseConverter() {
        // Resets the manager's connection listener, which is the same value finishPendingPause
        // compares against this activity. Nothing happens when isConverterInUse is false.
        if (isConverterInUse) {
            bluetoothConverterManager.resetConnectionListener()
        }
    }

    open fun showOverlayMessage(text: String?) {
        // When the activity is not resumed the message is dropped, not queued. hideOverlayMessage
        // has no such check, so onPause can always hide it.
        if (isResumed) {
            val view = getOverlayMessageView()
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

     fun hideOverlayMessage() {
        getOverlayMessageView().visibility = View.GONE
    }

    protected open fun getOverlayMessageView(): TextView {
        return findViewById(R.id.overlay_message_text_view)
    }

    fun vibrateAndShowLostConnection() {
        // A repeat index of -1 tells Vibrator to play the pattern once without looping.
        vibrator.vibrate(ProgressEvent.vibrationPattern(), -1)
        showOverlayMessage(getString(R.string.hint_lost_nfc_connection))
    }

    override fun onConverterDisconnected() {
        // Example: with the dialog in a busy state and no pending trigger, a disconnect leaves the
        // state unchanged. After retryConnection has set the trigger, the same disconnect shows
        // CONVERTER_OFF. The trigger is cleared and the update UI is disposed in both cases.
        if (triggerUpdatePending || !stateUi.currentState.isBusy()) {
            stateUi.setState(TransmitState.CONVERTER_OFF)
        }
        triggerUpdatePending = false
        bluetoothConverterUpdateUi.dispose()
    }

    override fun onConverterBatteryLow() {
        // The warning is skipped on a finishing or destroyed activity. The dialog is not stored,
        // so nothing here dismisses it later.
        if (!this.isFinishing && !this.isDestroyed) {
            log.debug("Showing low battery warning dialog")
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.battery_warning_title)
                .setMessage(R.string.battery_warning_msg)
                .setPositiveButton(android.R.string.ok, null)
                .create().show()
        }
    }

    private fun requestConverterState(triggerConverterStateUpdate: Boolean) {
        // The flag is set before the listener is registered, so a disconnect reported for this
        // request finds it set. Passing false never clears a flag that is already pending.
        if (triggerConverterStateUpdate) {
            triggerUpdatePending = true
        }
        bluetoothConverterManager.setConnectionListener(this, triggerConverterStateUpdate)
    }

    /**
     * Returns true only when the converter needs an update and an update request was sent.
     */
    private fun enterPowerSavingIfNeeded(): Boolean {
        // onConverterPowerSavingMode ignores this result. onConverterConnected uses it to choose
        // between power saving and READY.
        if (bluetoothConverterManager.needsConverterUpdate()) {
            bluetoothConverterUpdateUi.requestUpdate(this)
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // cloudStateUiHandler must already be assigned at this point, or its lateinit read throws.
        // stateUi has to exist before initStateViews defines states on it, and READY is set only
        // after those definitions are in place.
        setContentView(layoutResourceId)
        stateUi = MessageDialogView(this, cloudStateUiHandler)
        initStateViews()
        stateUi.setState(TransmitState.READY)
    }

    /**
     * Read once, in onCreate, as the content view.
     */
    protected abstract val layoutResourceId: Int

    /**
     * When isConverterInUse is false this does nothing, not even the state change. A null state
     * re-enables without touching the current state.
     */
    protected fun resetAndSetState(newState: ActivityState?) {
        if (isConverterInUse) {
            // Counterpart of disconnectConverter's disableNfc. Both act only when isConverterInUse
            // is true.
            bluetoothConverterManager.enableNfc()
            if (newState != null) {
                stateUi.setState(newState)
            }
        }
    }


    override fun onUpdateRequested(estimatedDurationInSeconds: Int) {
        // The state is switched to CONVERTER_UPDATE first, and the progress then runs for the
        // estimate the updater reported.
        stateUi.setState(TransmitState.CONVERTER_UPDATE)
        stateUi.startProgress(estimatedDurationInSeconds)
    }

    protected fun disconnectConverter() {
        if (isConverterInUse) {
            // Called from finishPendingPause before releaseConverter, so NFC is disabled while
            // this activity is still the listener.
            bluetoothConverterManager.disableNfc()
        }
    }

    /**
     * super is not called, so back never leaves from a non-dismissable state. Instead it
     * re-requests the converter state, or resets to READY when isConverterInUse is false.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Example: a non-error state, or an error for which isConfigurationError is true, finishes
        // the activity. Any other error stays on screen, and those same states carry the retry
        // button set in updateStateButtons.
        if (isStateDismissable(stateUi.currentState)) {
            finish()
        } else {
            if (isConverterInUse) {
                requestConverterState(shouldAutoConnect())
            } else {
                stateUi.setState(TransmitState.READY)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The runnable is run at once. A second onPause with no resume in between gets the no-op
        // runnable, so the converter is released at most once per resume.
        val runnable = createPauseRunnable()
        runnable.run()
        hideOverlayMessage()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // In converter mode, the connection handler is told the activity is in the foreground
        // again once the permission dialog has returned.
        if (isConverterInUse) {
            bluetoothConverterConnectionHandler.onActivityForeground(this)
        }
    }

    override fun onConnectionLost(connection: ConnectionHandle) {
        // This applies to direct NFC only, and only while a transfer is running. Progress is
        // paused and the lost-connection overlay is shown until onReconnected.
        if (!isConverterInUse && stateUi.currentState.isRunning()) {
            vibrateAndShowLostConnection()
            stateUi.pauseProgress()
        }
    }

    override fun onReconnected(connection: ConnectionHandle) {
        // Reverses onConnectionLost in direct NFC mode. It does not check whether a transfer is
        // running.
        if (!isConverterInUse) {
            hideOverlayMessage()
            stateUi.resumeProgress()
        }
    }

    /**
     * Creates a runnable to execute when the activity gets paused. The runnable disconnects and
     * releases the Bluetooth converter, as long as this activity is still its connection listener
     * and has not been resumed in the meantime. Further calls before the next resume return a
     * runnable that does nothing.
     *
     * @return A Runnable, which when run, pauses the Bluetooth converter interface.
     */
    protected fun createPauseRunnable(): Runnable {
        lateinit var runnable: Runnable
        // compareAndSet lets only the first caller win, even across threads. The flag then stays
        // true until onResume sets it back to false.
        if (runScheduled.compareAndSet(false, true)) {
            runnable = Runnable { finishPendingPause(this) }
        } else {
            runnable = Runnable { noOp() }
        }
        return runnable
    }

    /**
     * True only when isConverterInUse is true, the converter needs no update and the dialog shows
     * exactly CONVERTER_POWER_SAVING.
     */
    protected val isPowerSavingActive: Boolean
        protected get() = isConverterInUse && !bluetoothConverterManager.needsConverterUpdate() && stateUi.currentState === TransmitState.CONVERTER_POWER_SAVING

    protected fun onStateRefreshed() {
        // nop
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The debug items are chosen again on every menu preparation. Returning true keeps the
        // menu shown.
        super.onPrepareOptionsMenu(menu)
        if (getAppState().isDebugEnabled()) {
            addDebugMenuItems(menu)
        } else {
            hideDebugMenuItems(menu)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // The state arguments are refreshed before any converter or NFC check. runScheduled is
        // cleared so that the next onPause releases the converter again.
        refreshStateUi()
        runScheduled.set(false)
        if (isConverterInUse) {
            ensureBluetoothReady()
        } else {
            if (!getAppState().isNfcAvailable()) {
                nfcAvailabilityDialog.showNfcAvailabilityDialog(getAppState().isConverterSupported())
            }
            // A finished result from the last run is cleared back to READY when isConverterInUse is
            // false.
            if (stateUi.currentState.isFinished()) {
                stateUi.setState(TransmitState.READY)
            }
        }
        // A running state is not re-rendered here. Every other state is drawn with the arguments
        // just refreshed.
        if (!stateUi.currentState.isRunning()) {
            stateUi.render()
        }
        // The != true check covers both a dialog that was never created and one already dismissed.
        // It keeps a second notice dialog from opening over one that is still showing.
        if (userNotice.isUnread() && noticeDialog?.isShowing != true) {
            showImportantNoticeDialog()
        }
    }

    override fun onConverterPowerSavingMode() {
        // Power saving is shown first. An update request may then follow, and its result is not
        // needed here.
        triggerUpdatePending = false
        stateUi.setState(TransmitState.CONVERTER_POWER_SAVING)
        enterPowerSavingIfNeeded()
    }

    override fun onConverterConnected() {
        triggerUpdatePending = false
        // Example: if the converter needs an update, the request is sent and the dialog shows
        // power saving. Otherwise resetAndSetState re-enables NFC and shows READY.
        if (enterPowerSavingIfNeeded()) {
            stateUi.setState(TransmitState.CONVERTER_POWER_SAVING)
        } else {
            resetAndSetState(TransmitState.READY)
        }
    }

    /**
     * READY is not defined here. refreshStateUi reaches it through a null-checked lookup, so a
     * missing READY definition just leaves its button unset. CONVERTER_OFF's "?" default is
     * replaced by the converter name in refreshStateUi.
     */
    protected open fun initStateViews() {
        stateUi.defineState(
            TransmitState.READING,
            ProgressStateBuilder().setTitles(R.string.scan_progress_title, R.string.empty)
                .setMessagesForMode(
                    R.string.scan_progress_message,
                    R.string.scan_progress_message_converter
                )
                .buildState()
        )
        stateUi.defineState(
            TransmitState.CONVERTER_OFF,
            MessageStateBuilder()
                .setTitles(R.string.start_view_title_waiting, R.string.empty)
            .setMessage(R.string.start_view_msg_waiting)
            .setFormatArgs(arrayOf("?"))
            .setIcon(R.drawable.converter_switch_on_animation)
            .buildState()
        )
        stateUi.defineState(
            TransmitState.CONVERTER_POWER_SAVING, MessageStateBuilder()
                .setTitles(R.string.power_saving_title, R.string.empty)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .buildState()
        )
        // The restart button calls resetAndSetState(READY). That does nothing when
        // isConverterInUse is false.
        stateUi.getStateDefinition(TransmitState.CONVERTER_POWER_SAVING)
            ?.setImageButton(
                R.drawable.ic_restart_nfc, 0,
                View.OnClickListener { v -> onRestartNfcClicked(this, v) },
                        ContextCompat.getColor(this, R.color.graphics_primary)
            )
        stateUi.defineState(
            TransmitState.CONVERTER_UPDATE,
            ProgressStateBuilder().setTitles(R.string.empty, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg).buildState()
        )
        stateUi.defineState(
            TransmitState.WRITING,
            ProgressStateBuilder().setTitles(R.string.transmit_progress_title, R.string.empty)
                .setMessagesForMode(
                    R.string.transmit_progress_message,
                    R.string.transmit_progress_message_converter
                )
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_TRY_AGAIN,
            ErrorStateBuilder().setTitles(R.string.scan_error_title, R.string.empty)
                .setMessagesForMode(
                    R.string.scan_error_message_try_again,
                    R.string.scan_error_message_try_again_converter
                )
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_POWER_ON,
            ErrorStateBuilder().setTitles(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_power_on).buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_PROFILE_MISMATCH, ErrorStateBuilder()
                .setTitles(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setFormatArgs(arrayOf(getString(R.string.app_name)))
                .buildState()
        )
        // Two placeholders, meant to be filled through setStateArguments.
        stateUi.defineState(
            TransmitState.ERROR_WRONG_TYPE, ErrorStateBuilder()
                .setTitles(R.string.transmit_error_wrongType_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongType_message)
                .setFormatArgs(arrayOf("?", "?"))
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_NOT_NEW_DEVICE, ErrorStateBuilder()
                .setTitles(R.string.transmit_error_wrongDevice_title, R.string.empty)
                .setMessage(R.string.transmit_error_device_already_used_message)
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_WRITE_FAILED,
            ErrorStateBuilder().setTitles(
                R.string.transmit_error_writeFailed_title, R.string.empty
            )
                .setMessagesForMode(
                    R.string.transmit_error_writeFailed_message,
                    R.string.transmit_error_writeFailed_message_converter
                )
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_WRITE_WRONG_POWER_STATE, ErrorStateBuilder()
                .setTitles(R.string.transmit_error_writeFailed_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_VALUES_NOT_SET, ErrorStateBuilder()
                .setTitles(
                    R.string.transmit_error_writeValuesNotWritten_title,
                    R.string.empty
                )
                .setMessage(R.string.transmit_error_writeValuesNotWritten_message)
                .setFormatArgs(arrayOf("?"))
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_WRONG_DEVICE, ErrorStateBuilder()
                .setTitles(R.string.transmit_error_wrongDevice_title, R.string.empty)
                .setMessagesForMode(
                    R.string.transmit_error_wrongDevice_message,
                    R.string.transmit_error_wrongDevice_message_converter
                )
                .setFormatArgs(arrayOf("?", "?"))
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_WRONG_POWER_STATE, ErrorStateBuilder()
                .setTitles(R.string.transmit_error_writeFailed_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_UNSUPPORTED_TAG,
            ErrorStateBuilder().setTitles(
                R.string.scan_error_title, R.string.empty
            )
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .setFormatArgs(arrayOf(getString(R.string.app_name)))
                .buildState()
        )
        stateUi.defineState(
            TransmitState.ERROR_EEPROM_UNINITIALIZED,
            ErrorStateBuilder().setTitles(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .buildState()
        )
        // The first option depends on whether the app supports a converter at all, not on whether
        // one is in use right now.
        stateUi.setDisplayOptions(getAppState().isConverterSupported(), true)
    }

    protected fun isStateDismissable(currentUiState: ActivityState): Boolean {
        // Non-error states and configuration errors let back finish the activity. Any other error
        // state blocks it.
        return !currentUiState.isError() || currentUiState.isConfigurationError()
    }

    fun onConnectionSettingsButtonClicked(view: View) {
        startConnectionSettings()
    }

    private fun updateStateButtons(isVisible: Boolean) {
        // Only the non-dismissable states change. Visible gives them a retry button in the error
        // color, and hidden clears it with zero ids and a null listener.
        val states = stateUi.getStateDefinitionsWhere { state -> !isStateDismissable(state) }
        for (state in states) {
            if (isVisible) {
                state.setImageButton(
                    R.drawable.ic_retry_nfc, 0,
                    View.OnClickListener { v -> onRetryClicked(this, v) },
                    ContextCompat.getColor(
                        this,
                        R.color.error_secondary
                    )
                )
            } else {
                state.setImageButton(0, 0, null, 0)
            }
        }
    }

    private fun showImportantNoticeDialog() {
        // Not cancelable, so the close button is the only way out, and onNoticeDismissed then
        // marks the notice read. The dialog is stored so onResume can tell whether it is still
        // showing.
        noticeDialog = AlertDialog.Builder(this, R.style.EvvarixDialogStyle)
            .setTitle(R.string.important_notice_title)
            .setMessage(userNotice.getText())
            .setCancelable(false)
            .setPositiveButton(R.string.button_close, DialogInterface.OnClickListener {
                dialog, which -> onNoticeDismissed(this, dialog, which)
            })
            .show()
    }

    private fun refreshStateUi() {
        // Returning early here also skips the READY notice button, onStateRefreshed and the retry
        // buttons, not just the converter name.
        if (!getAppState().isConverterSupported()) {
            return
        }
        // "?" is shown when isConverterInUse is false. When true, the !! requires a selected
        // converter.
        var converterName = "?"
        if (isConverterInUse) {
            val peripheralInfo = getAppState().getSelectedConverter()
            converterName = peripheralInfo!!.getName()
        }
        stateUi.getStateDefinition(TransmitState.CONVERTER_OFF)?.setArgs(converterName)
        // READY carries the notice button whenever a notice exists, read or unread. Only the
        // automatic dialog in onResume depends on isUnread.
        if (userNotice.hasNotice()) {
            stateUi.getStateDefinition(TransmitState.READY)
                ?.setImageButton(
                    R.drawable.ic_health_status_large_warn,
                    R.string.important_notice_title,
                    View.OnClickListener { v -> onNoticeButtonClicked(this, v) },
                    ContextCompat.getColor(this, R.color.error)
                )
        } else {
            stateUi.getStateDefinition(TransmitState.READY)
                ?.setImageButton(0, 0, null, 0)
        }
        onStateRefreshed()
        // The retry buttons on non-dismissable states follow shouldHandleNfc on each refresh.
        updateStateButtons(shouldHandleNfc)
    }

    /**
     * A null state keeps the current dialog state. Passing true forces a triggered update, so
     * onConverterDisconnected will show CONVERTER_OFF.
     */
    private fun retryConnection() {
        resetAndSetState(null)
        requestConverterState(true)
    }

    /**
     * The builders are inner classes so they can resolve resources and read isConverterInUse from
     * this activity. This one applies the progress style to the finished definition.
     */
    inner class ProgressStateBuilder : StateViewBuilder() {
        override fun buildState(): StateDefinition {
            val state = StateDefinition(
                title, subTitle, messageSupplier, iconSupplier, *formatArgs,
                showAppBar = !isHighlighted, link = link, linkMessage = linkMessage
            )
            MessageDialogView.StateStyles.applyProgressStyle(this@ConverterBaseActivity, state)
            return state
        }
    }

    inner class ErrorStateBuilder : StateViewBuilder() {
        override fun buildState(): StateDefinition {
            // The attention icon is only a fallback, so an icon set earlier through setIcon or
            // setIconForMode is kept.
            if (iconSupplier == null) {
                iconSupplier =
                    ConstantProvider(
                        R.drawable.ic_attention
                    )
            }
            val state = StateDefinition(
                title, subTitle, messageSupplier, iconSupplier, *formatArgs,
                showAppBar = !isHighlighted, link = link, linkMessage = linkMessage
            )
            MessageDialogView.StateStyles.applyErrorStyle(this@ConverterBaseActivity, state)
            return state
        }
    }

    /**
     * Every setter returns the builder for chaining. All fields have private setters except
     * iconSupplier, which ErrorStateBuilder fills in during buildState.
     */
    abstract inner class StateViewBuilder {
        var title: String? = null
            private set
        var subTitle: String? = null
            private set
        var formatArgs: Array<String> = emptyArray()
            private set
        var messageSupplier: Provider<String>? = null
            private set
        var iconSupplier: Provider<Int>? = null
        var isHighlighted: Boolean = false
            private set
        var link: String? = null
            private set
        var linkMessage: String? = null
            private set

        abstract fun buildState(): StateDefinition

        fun setLink(link: String): StateViewBuilder {
            this.link = link
            return this
        }

        fun setLinkMessage(linkMessage: String): StateViewBuilder {
            this.linkMessage = linkMessage
            return this
        }

        fun setIcon(drawableId: Int): StateViewBuilder {
            iconSupplier = ConstantProvider(drawableId)
            return this
        }

        fun setFormatArgs(args: Array<String>): StateViewBuilder {
            // The array is cloned, so later changes to the caller's array do not reach the built
            // state.
            this.formatArgs = args.clone()
            return this
        }

        fun setTitles(title: Int, subTitle: Int): StateViewBuilder {
            // Strings are resolved when the setter is called, so the built definition keeps fixed
            // text, not resource ids.
            this.title = resources.getString(title)
            this.subTitle = resources.getString(subTitle)
            return this
        }

        fun setTitleAndSubTitle(title: Int, subTitle: String): StateViewBuilder {
            this.title = resources.getString(title)
            this.subTitle = subTitle
            return this
        }

        fun setTitleAndSubTitleResource(title: String, subTitle: Int): StateViewBuilder {
            this.title = title
            this.subTitle = resources.getString(subTitle)
            return this
        }

        fun setMessage(message: Int): StateViewBuilder {
            val messageText = resources.getString(message)
            this.messageSupplier = ConstantProvider(messageText)
            return this
        }

        /**
         * Both strings are resolved now, but the choice is made on each read. When isConverterInUse
         * is true the converter message is used, otherwise the direct NFC one.
         */
        fun setMessagesForMode(
            directNfcMessage: Int,
            converterMessage: Int
        ): StateViewBuilder {
            val sMessageNfc = resources.getString(directNfcMessage)
            val sMessageConverter = resources.getString(converterMessage)
            this.messageSupplier = StateMappedProvider(
                {
                    if (isConverterInUse) ConnectionType.CONVERTER else ConnectionType.DIRECT_NFC
                },
                ConnectionType.DIRECT_NFC to ConstantProvider(sMessageNfc),
                ConnectionType.CONVERTER to ConstantProvider(sMessageConverter)
            )
            return this
        }

        fun highlight(): StateViewBuilder {
            this.isHighlighted = true
            return this
        }

        fun setIconForMode(directNfcDrawableId: Int, converterDrawableId: Int): StateViewBuilder {
            // Works like setMessagesForMode but for icons. The drawable is chosen on each read
            // from isConverterInUse.
            this.iconSupplier = StateMappedProvider(
                {
                    if (isConverterInUse) ConnectionType.CONVERTER else ConnectionType.DIRECT_NFC
                },
                ConnectionType.DIRECT_NFC to ConstantProvider(directNfcDrawableId),
                ConnectionType.CONVERTER to ConstantProvider(converterDrawableId)
            )
            return this
        }
    }

    private fun finishPendingPause(activity: ConverterBaseActivity) {
        // Both checks must pass. There must have been no resume since the pause, and the manager's
        // listener must still be this activity, so a listener set by someone else since is not
        // disconnected or reset.
        if (activity.runScheduled.get()) {
            if (activity.bluetoothConverterManager.connectionListener === activity) {
                activity.disconnectConverter()
                activity.releaseConverter()
            }
        }
    }

    inner class MessageStateBuilder : StateViewBuilder() {
        override fun buildState(): StateDefinition {
            val state = StateDefinition(
                title, subTitle, messageSupplier, iconSupplier, *formatArgs,
                showAppBar = !isHighlighted, link = link, linkMessage = linkMessage
            )
            // Same fields as the other builders, with the ready style applied.
            MessageDialogView.StateStyles.applyReadyStyle(this@ConverterBaseActivity, state)
            return state
        }
    }

    private fun onRestartNfcClicked(activity: ConverterBaseActivity, v: View?) {
        activity.resetAndSetState(TransmitState.READY)
    }

    private fun onNoticeDismissed(activity: ConverterBaseActivity, dialogInterface: DialogInterface?, i: Int) {
        // Marking the notice read stops onResume from opening the dialog again. The READY notice
        // button stays as long as a notice exists.
        activity.userNotice.markAsRead()
    }

    private fun onNoticeButtonClicked(activity: ConverterBaseActivity, v: View?) {
        activity.showImportantNoticeDialog()
    }

    private fun onRetryClicked(activity: ConverterBaseActivity, v: View?) {
        // Keeps the current dialog state and forces a triggered state request.
        activity.retryConnection()
    }

    private fun noOp() {
        return
    }
}
