/*
 * Drives commissioning states through a StateHandler against controllers that are dynamic proxies.
 * Each proxy records a screen call as the method name followed by its argument list. The first
 * test chains BasicConfigurationState, WriteState and SuccessState over the steps of a
 * PrJrQrCommissioningWorkflowConfiguration. It checks both the calls made on entering each state
 * and the state getState returns as the back target. The second test runs the CommissioningState
 * enum through one simple commissioning cycle. Both use the one calls list, so the first test
 * clears it between its two halves.
 */
package app.commissioning.states

import app.commissioning.CommissioningController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.PrJrQrCommissioningWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.StepCount
import ch.evvarix.nfcapp.model.ui.TranslatedString
import commissioning.selection.CommissioningState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import statecontrol.DeviceScreenController
import statecontrol.StateHandler
import java.lang.reflect.Proxy

/** The commissioning workflows' steps as the screens' state handler runs them. */
class CommissioningStatesTest {

    /**
     * Filled only by the recorder proxies. Entries read like "showWriteStep[step]", so expected
     * sequences are compared as plain strings.
     */
    private val calls = mutableListOf<String>()

    /** A screen controller of the given type that records the screen calls the states make. */
    private inline fun <reified T : DeviceScreenController> recorder(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, args ->
            when (method.name) {
                "interceptState", "toString" -> null
                "showState", "clearState", "setLoadingVisible" -> null
                else -> calls.add(method.name + (args?.toList() ?: emptyList<Any?>())).let { null }
            }
        } as T

    @Test
    fun prJrQrStepsWriteWhatThePreviousStepPreparedAndGoBackAlongTheChain() {
        val controller = recorder<CommissioningController>()
        val handler = StateHandler(controller)
        // The test indexes steps 0 to 3, so StepCount.TWO must yield at least four. Steps 0 and 2
        // differ in where back leads; steps 1 and 3 differ in which success message is shown.
        val steps = PrJrQrCommissioningWorkflowConfiguration("pr", StepCount.TWO).workflowSteps
        val app = TranslatedString("app")

        val basic = BasicConfigurationState(app, steps[0])
        handler.changeState(basic)
        // the first step goes back to the application selection, a later one stays where it is
        assertSame(SelectApplicationState.empty, basic.getState(controller))
        // A state never passed to changeState still answers getState, here with itself.
        val later = BasicConfigurationState(app, steps[2])
        assertSame(later, later.getState(controller))

        val write = WriteState(basic)
        handler.changeState(write)
        // going back from the write re-creates the basic step keeping its configuration
        val back = write.getState(controller) as BasicConfigurationState
        handler.changeState(back)
        // The boolean passed to showBasicConfiguration is true on the first entry and false on the
        // state re-created by going back. resetScreen is recorded between the write step and that
        // re-entry.
        assertEquals(listOf("showBasicConfiguration[${steps[0]}, true]",
            "showWriteStep[${steps[0]}]", "resetScreen[]", "showBasicConfiguration[${steps[0]}, false]"), calls)

        // Cleared so the success checks see only result screen calls.
        calls.clear()
        val firstDevice = SuccessState(WriteState(BasicConfigurationState(app, steps[1])))
        handler.changeState(firstDevice)
        val lastDevice = SuccessState(WriteState(BasicConfigurationState(app, steps[3])))
        // Between the partial success screen of steps[1] and the full success screen of steps[3],
        // a showResultScreen call with false and null icon and message is recorded.
        handler.changeState(lastDevice)
        assertSame(lastDevice, lastDevice.getState(controller))
        assertEquals(listOf(
            "showResultScreen[true, ${R.drawable.ic_success}, ${R.string.pr_jr_qr_commissioning_partial_success_message}]",
            "showResultScreen[false, null, null]",
            "showResultScreen[true, ${R.drawable.ic_success}, ${R.string.pr_jr_qr_commissioning_success_message}]"), calls)
    }

    @Test
    fun simpleCommissioningWritesAfterTheReviewAndLeavesTheSuccessScreenHidingTheStatus() {
        // This is the CommissioningController from the commissioning package, a different type
        // from the one above, because the CommissioningState enum calls its methods.
        val controller = recorder<commissioning.CommissioningController>()
        val handler = StateHandler(controller)
        handler.changeState(CommissioningState.SIMPLE_COMMISSIONING_CONFIGURATION)
        handler.changeState(CommissioningState.SIMPLE_COMMISSIONING_REVIEW)
        handler.changeState(CommissioningState.WRITING)
        handler.changeState(CommissioningState.SIMPLE_COMMISSIONING_SUCCESSFUL)
        handler.changeState(CommissioningState.SIMPLE_COMMISSIONING_CONFIGURATION)
        // Entering WRITING records writeConfiguration and then showProgress. The success state
        // adds setStatusVisible(false) after showSuccess. Re-entering the configuration records
        // showConfiguration again.
        assertEquals(listOf("showConfiguration[]", "showReview[]", "writeConfiguration[]", "showProgress[]",
            "showSuccess[]", "setStatusVisible[false]", "showConfiguration[]"), calls)
        // back from the write or the review goes one step back
        assertSame(CommissioningState.SIMPLE_COMMISSIONING_REVIEW, CommissioningState.WRITING.getState(controller))
        assertSame(CommissioningState.SIMPLE_COMMISSIONING_CONFIGURATION, CommissioningState.SIMPLE_COMMISSIONING_REVIEW.getState(controller))
    }
}
