/*
 * Runs the firmware update flow against a simulated gateway that reports older firmware and an
 * older BLE app. The gateway is put in reach, the scan screen connects to it through the
 * connection settings, the update-required dialog is confirmed, and the success dialog's message
 * is checked. The images the gateway received are then compared with the app's raw resources.
 * dialogTitled polls the looper until the matching dialog appears, so each step waits for the
 * app's asynchronous work before going on.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import apprun.AppRun
import apprun.BluetoothApp
import app.gateway.GatewayFirmwareUpdater
import at.cisc.gatewaycommunicationlibrary.acl.SimulatedGateway
import ch.evvarix.nfcapp.R
import com.google.common.io.ByteStreams
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The update of a gateway (the gateway stand-in) that reports one due, started from the scan screen in gateway mode. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BluetoothApp::class)
class ConverterFirmwareUpdaterTest {

    @Before
    fun start() {
        // Called before each test, ahead of any activity the test builds.
        AppRun.startProviders()
    }

    /**
     * Returns the showing dialog with the given title, or fails with the latest dialog in the
     * message when idling ends without one.
     */
    private fun dialogTitled(title: Int): AlertDialog {
        // A lambda, so the lookup is re-evaluated on each idle pass. It yields null unless the
        // latest dialog is a showing AlertDialog whose title text equals the resolved string, so
        // an earlier dialog or one with another title does not count.
        val shown = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == it.context.getString(title) } }
        if (!AppRun.idleUntil { shown() != null }) throw AssertionError("no dialog ${ShadowDialog.getLatestDialog()}")
        // Looks up the dialog again after idling. The check above guarantees it is non-null.
        return shown()!!
    }

    @Test
    fun aGatewayWithOlderFirmwareAndBleAppTakesTheShippedImagesWhenTheUpdateIsStarted() {
        // Firmware 1.2.0 and BLE app 0.9.0 are older than the 1.2.2 and 1.0.0 expected at the end.
        // The stack gets the library's current version, so only those two images should be sent.
        val gateway = SimulatedGateway.newInReach().apply { runSoftware("1.2.0", SimulatedGateway.BLE_STACK_VERSION, "0.9.0") }
        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java).setup()
        // Back from the connection settings, the scan screen is where the prompt for the due
        // update is awaited.
        AppRun.back(AppRun.connectGateway(scan.get()), scan)

        dialogTitled(R.string.firmware_update_required_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val result = dialogTitled(R.string.firmware_update_successful_title)
        // The expected message is the success text filled with firmware, stack and app versions
        // joined by slashes, the same three versions checked at the end.
        assertEquals(scan.get().getString(R.string.firmware_update_successful_msg, "1.2.2/2.1.1.0/1.0.0"),
            result.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // the firmware and BLE app images the app ships went to the gateway, which runs them now; its BLE stack was current
        val raw = { id: Int -> scan.get().resources.openRawResource(id).use { ByteStreams.toByteArray(it) } }
        val update = gateway.getLastUpdate()
        assertArrayEquals(raw(GatewayFirmwareUpdater.nfcZipResId), update.firmware)
        assertArrayEquals(raw(GatewayFirmwareUpdater.bleAppImageResId), update.bleSoftwareBundle.app)
        // No stack image is sent because the stack already ran the current version.
        assertNull(update.bleSoftwareBundle.stack)
        assertEquals(listOf("1.2.2", "2.1.1.0", "1.0.0"), listOf(gateway.getFirmwareVersion(), gateway.getBleStackVersion(), gateway.getBleAppVersion()))
    }
}
