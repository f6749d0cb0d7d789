package contract

import app.mid.MidController
import ch.evvarix.nfcapp.model.ui.UiProfile

/**
 * The MID activation's controller as its screen (QuataDorActivity) and its states
 * (quatador.QuataDorState) drive it; QuataDorPresenter does the work.
 */
interface ActivationContract : MidController {
    /** The full UI profile of the device the activation runs on. */
    fun getUiProfile(): UiProfile

    /** Whether the terms on the review step have been accepted (by requesting the write). */
    fun isTermsAccepted(): Boolean

    /** Set when the user confirms the review step and asks for the activation to be written. */
    fun setWriteRequested(requested: Boolean)

    fun isPaused(): Boolean
    fun setPaused(p: Boolean)

    /** The configure step's profile: the configuration's configure sections. */
    fun buildConfigureProfile(): UiProfile
    fun showConfigureProfile()
    fun showReviewScreen()

    /** Starts and cancels the timer after which the result is read from the device. */
    fun scheduleTimeout()
    fun cancelTimer()

    /** Sets the commissioning time and the before-write values in the edited configuration. */
    fun writeInitialValues()

    /** Reads the device again; the read ends in the configure step. */
    fun startRead()

    /** Writes the configured values, verifies them and then writes the activation. */
    fun restartActivation()

    /** Polls the device's MID lock until it is set. */
    fun startCyclicUpdate()
    fun stopCyclicUpdate()

    /** Reads the activation's result from the device (locked: OK, otherwise NOK). */
    fun readActivationResult()

    fun dismissDialog()
}
