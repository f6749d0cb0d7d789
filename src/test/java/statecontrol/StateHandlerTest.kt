package statecontrol

import ch.evvarix.nfcapp.ui.activities.ActivityState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.lang.reflect.Proxy

class StateHandlerTest {

    private val calls = mutableListOf<String>()

    /** The screen: records what it is told to show. */
    private val controller = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DeviceScreenController::class.java)) { _, method, args ->
        when (method.name) {
            "showState" -> calls.add("show ${args[0]}").let { null }
            "clearState" -> calls.add("clear").let { null }
            "interceptState" -> null
            else -> throw UnsupportedOperationException(method.name)
        }
    } as DeviceScreenController

    private open inner class Step(private val label: String, private val busy: Boolean = true) : ControllerState<DeviceScreenController> {
        override val isIdle get() = !busy
        override fun stateEntered(controller: DeviceScreenController) { calls.add("entered $label") }
        override fun onStateLeave(controller: DeviceScreenController, onExit: Boolean) { calls.add("left $label") }
        override fun toString() = label
    }

    @Test
    fun enterStateRedirectsAndTheSettledStateIsShownAndEntered() {
        val handler = StateHandler(controller)
        val reading = Step("reading")
        val message = object : ActivityState { override fun toString() = "message" }
        val waiting = object : Step("waiting") {
            override fun getEnterState(controller: DeviceScreenController): ActivityState = reading
        }
        val done = object : Step("done") {
            override fun getReenterState(controller: DeviceScreenController): ActivityState = message
        }

        handler.changeState(waiting)
        // waiting redirects to reading: only the state it settles on is shown and entered
        assertEquals(listOf("left waiting", "show reading", "entered reading"), calls)
        assertSame(reading, handler.currentState)

        calls.clear()
        handler.changeState(done)
        handler.changeState(done)
        // entering the current state again shows its re-enter state, which is no controller state
        assertEquals(listOf("left reading", "show done", "entered done", "show message"), calls)
        assertSame(done, handler.currentState)

        calls.clear()
        handler.reset()
        handler.changeState(IdleState.INIT)
        handler.changeState(Step("idle", busy = false))
        handler.changeState(reading)
        // INIT is never shown; going from an idle to a busy state clears the screen first
        assertEquals(listOf("clear", "left done", "show idle", "entered idle", "clear", "left idle", "show reading", "entered reading"), calls)
    }
}
