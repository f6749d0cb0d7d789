/*
 * Checks which ResetController calls a StateHandler makes while the reset screens advance. The
 * proxy records each call by method name and argument list, so the order of showing and hiding
 * screens can be compared as plain strings.
 */
package app.reset.state

import app.reset.ResetController
import org.junit.Assert.assertEquals
import org.junit.Test
import statecontrol.StateHandler
import java.lang.reflect.Proxy

class ResetStateTest {

    private val calls = mutableListOf<String>()

    /**
     * The four ignored methods answer null and go unrecorded. Every other call is recorded with
     * its arguments as a list, so a call without arguments appears as "write[]".
     */
    private val controller = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ResetController::class.java)) { _, method, args ->
        when (method.name) {
            "interceptState", "showState", "clearState", "toString" -> null
            else -> calls.add(method.name + (args?.toList() ?: emptyList<Any?>())).let { null }
        }
    } as ResetController

    @Test
    fun theConfirmedWarningGivesWayToTheWriteAndTheRestartScreen() {
        val handler = StateHandler(controller)
        handler.changeState(ResetState.RESTART_LOST_DATA_WARNING)
        handler.changeState(ResetState.WRITING)
        // the device has taken the value: the screen shows the restart until it is left
        handler.changeState(ResetState.RESTART_IN_PROGRESS)
        // Leaving the last state hides its screen, which gives the final
        // showRebootInProgress[false].
        handler.reset()
        assertEquals(listOf("showRebootWarning[true]", "showRebootWarning[false]", "write[]",
            "showRebootInProgress[true]", "showRebootInProgress[false]"), calls)
    }
}
