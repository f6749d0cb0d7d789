package ch.evvarix.nfcapp.ui.activities

import android.view.View
import apprun.AppRun
import apprun.BluetoothApp
import at.cisc.gatewaycommunicationlibrary.acl.SimulatedGateway
import ch.evvarix.nfcapp.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice

/** A device placed on the BLE gateway (the gateway stand-in), read and written from the scan screen in gateway mode. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BluetoothApp::class)
class GatewayDeviceAccessTest {

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x02, 0x2B, 0x04, 0xB0) // Setpoint 555, Vmax 1200
        sealBlock(0x1C, 124)
    }
    private lateinit var gateway: SimulatedGateway

    @Before
    fun start() {
        AppRun.startProviders()
        gateway = SimulatedGateway.newInReach()
    }

    /** The screen stops behind the one opened over it, as Android stops it. */
    private fun <T : ActivityController<*>> T.behind(): T = apply { pause().stop() }

    /** Back from the connection settings, the scan screen shows the power saving state until NFC is switched on with its button. */
    private fun switchOnNfc(screen: ConverterBaseActivity) {
        if (!AppRun.idleUntil { screen.stateUi.currentState == TransmitState.CONVERTER_POWER_SAVING }) throw AssertionError(AppRun.texts(screen))
        screen.findViewById<View>(R.id.image_button_view).performClick()
    }

    @Test
    fun aDeviceOnTheGatewayIsReadAndAChangedValueWrittenToIt() {
        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java).setup()
        AppRun.back(AppRun.connectGateway(scan.get()), scan)

        gateway.place(device)
        switchOnNfc(scan.get())
        val configuration = AppRun.open(scan.get(), ConfigurationActivity::class.java)
        scan.behind()
        val screen = configuration.get()
        assertEquals("55.5", AppRun.value(screen, "Setpoint"))
        AppRun.edit(screen, "Setpoint", "60")
        AppRun.tap(screen, screen.getString(R.string.configui_write_changes))
        val transmit = AppRun.open(screen, AssistantTransmitActivity::class.java)
        // the write screen switches the gateway's NFC on itself and writes to the device still on it
        assertEquals(ConfigurationActivity::class.java.name, AppRun.nextStarted(transmit.get()).component!!.className)
        assertEquals(listOf<Byte>(0x02, 0x58), device.peek(0x68, 2).toList())
    }
}
