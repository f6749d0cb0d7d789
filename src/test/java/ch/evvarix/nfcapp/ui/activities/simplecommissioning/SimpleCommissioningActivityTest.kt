/*
 * Tests that read a source device, open the copy screen from its configuration screen, tick
 * Setpoint and copy it to other simulated devices held in turn to the same controller.
 * copySetpointTo fixes the order: select, go forward to the review, hold the target, go forward to
 * write, then idle until the WRITING state has ended. The first test copies to two targets, the
 * second one through Next device, which keeps the selection. The second test gives its target
 * another device-type string and expects a refusal, with the target's bytes unchanged.
 */
package ch.evvarix.nfcapp.ui.activities.simplecommissioning

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import apprun.AppRun
import ch.evvarix.nfcapp.R
import commissioning.selection.CommissioningState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import standin.SimulatedNfcDevice

/** Copying the selected settings of one device to others, from the configuration screen's button after a scan. */
@RunWith(RobolectricTestRunner::class)
class SimpleCommissioningActivityTest {

    @Before
    fun startProviders() = AppRun.startProviders()

    /**
     * uid goes into the second byte of the id and the last serial byte. The setpoint is split high
     * byte first: 500 gives 500 shr 8 = 1 and 500 and 0xFF = 0xF4, and 300 gives 1 and 0x2C.
     */
    private fun device(uid: Int, setpoint: Int, controlMode: Int) = SimulatedNfcDevice(byteArrayOf(0x3F, uid.toByte(), 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, uid)
        poke(0x68, setpoint shr 8, setpoint and 0xFF)
        poke(0x6E, controlMode)
        sealBlock(0x1C, 124)
    }

    /** The check box in the row that shows the parameter's title. */
    private fun checkBoxOf(screen: Activity, title: String): AppCompatCheckBox =
        AppRun.descendants(screen.findViewById(R.id.scrollViewLinearLayout)).filterIsInstance<AppCompatCheckBox>().first { box ->
            AppRun.descendants(box.parent as View).any { it is TextView && it !is AppCompatCheckBox && it.text.toString() == title }
        }

    /** The source read by the scan; its configuration screen's workflow button opens the copy screen. */
    private fun openOn(source: SimulatedNfcDevice): ActivityController<SimpleCommissioningActivity> {
        val configuration = AppRun.readConfiguration(source).get()
        AppRun.tap(configuration, "2") // the workflow and report buttons are on the second screen
        AppRun.tap(configuration, "Copy configuration to other devices")
        // The controller is returned, not the activity, because AppRun.hold takes the controller
        // when a target is presented.
        return AppRun.open(configuration, SimpleCommissioningActivity::class.java)
    }

    /** Ticks Setpoint (its group follows), continues to the review, holds the target and writes. */
    private fun copySetpointTo(target: SimulatedNfcDevice, controller: ActivityController<SimpleCommissioningActivity>) {
        val screen = controller.get()
        checkBoxOf(screen, "Setpoint").performClick()
        // Only Setpoint was clicked, so this checks that Control mode was ticked along with it and
        // is copied too.
        assertTrue(checkBoxOf(screen, "Control mode").isChecked)
        screen.findViewById<Button>(R.id.button_forward).performClick()
        assertEquals(CommissioningState.SIMPLE_COMMISSIONING_REVIEW, screen.currentState())
        // The target is held only once the review state is reached, after the selection is fixed.
        AppRun.hold(controller, target)
        screen.findViewById<Button>(R.id.button_forward).performClick()
        // This waits only until the WRITING state is left; the caller checks which state followed,
        // success or the device-type error.
        AppRun.idleUntil { screen.currentState() != CommissioningState.WRITING }
    }

    @Test
    fun theSelectedSettingsOfTheSourceAreWrittenToEachNextDevice() {
        // The source has Setpoint 500 and ControlMode 1. The targets start at 300 and 0, so each
        // copied value shows as a change.
        val controller = openOn(device(0x88, 500, 1))
        val screen = controller.get()
        assertEquals(CommissioningState.SIMPLE_COMMISSIONING_CONFIGURATION, screen.currentState())

        val first = device(0x99, 300, 0)
        copySetpointTo(first, controller)
        assertEquals(CommissioningState.SIMPLE_COMMISSIONING_SUCCESSFUL, screen.currentState())
        // 0x01, 0xF4 is the source's 500, replacing the target's 300.
        assertEquals(listOf(0x01, 0xF4), first.peek(0x68, 2).map { it.toInt() and 0xFF })
        assertEquals(1, first.peek(0x6E, 1)[0].toInt())

        // "Next device" offers the same selection for the next target
        AppRun.tap(screen, screen.getString(R.string.simple_commissioning_next_device))
        val second = device(0x77, 300, 0)
        // The second target is held to the same controller, without ticking anything again.
        AppRun.hold(controller, second)
        // One forward click is enough here, because the selection is kept from the first copy.
        screen.findViewById<Button>(R.id.button_forward).performClick()
        AppRun.idleUntil { screen.currentState() != CommissioningState.WRITING }
        assertEquals(CommissioningState.SIMPLE_COMMISSIONING_SUCCESSFUL, screen.currentState())
        assertEquals(listOf(0x01, 0xF4), second.peek(0x68, 2).map { it.toInt() and 0xFF })
    }

    /** DeviceType must be equal on source and target (devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget). */
    @Test
    fun aTargetOfAnotherDeviceTypeIsRefusedAndKeepsItsValues() {
        val target = device(0x99, 300, 0).apply {
            // "VAV-Other" has 9 characters, so the two zeros cover the last 2 of the 11 in
            // "VAV-Compact". The block is then sealed again after the change.
            poke(0x20, *"VAV-Other".map { it.code }.toIntArray(), 0, 0)
            sealBlock(0x1C, 124)
        }
        val controller = openOn(device(0x88, 500, 1))
        copySetpointTo(target, controller)

        assertEquals(CommissioningState.ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE, controller.get().currentState())
        // 0x01, 0x2C = 300 is the target's own value, so nothing was written to it.
        assertEquals(listOf(0x01, 0x2C), target.peek(0x68, 2).map { it.toInt() and 0xFF })
    }
}
