package ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning

import android.app.Activity
import android.widget.Button
import app.commissioning.CommissioningLauncher
import app.commissioning.states.BasicConfigurationState
import app.commissioning.states.SelectApplicationState
import app.commissioning.states.SuccessState
import app.connection.CloudEventLoggingSettings
import app.connection.NfcDeviceSession
import app.di.DaggerAppComponent
import app.display.ChangeSetFlag
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.SimulatedNfcDevice
import java.math.BigDecimal
import javax.inject.Provider

/** Commissioning by application (the profile's single-device application) on the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class PrJrQrCommissioningActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication

    @Suppress("UNCHECKED_CAST")
    private fun <T> bound(name: String): T = DaggerAppComponent::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(app.appComponent).let { (it as Provider<T>).get() }

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x01, 0xF4) // Setpoint 500
        sealBlock(0x1C, 124)
    }

    @Test
    fun theChosenApplicationsSettingsAreWrittenToTheDevice() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        bound<DeviceProfileFactory>("deviceProfileFactoryProvider").loadDeviceProfiles()
        val session = bound<NfcDeviceSession>("nfcDeviceSessionProvider")
        assertTrue(session.handleIntent(device.discoveredIntent()))
        val read = session.readConfiguration(DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CommissioningLauncher.launch(host, read)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(12, started.requestCode)
        val screen = Robolectric.buildActivity(PrJrQrCommissioningActivity::class.java, started.intent).setup().get()
        assertTrue(screen.currentState() is SelectApplicationState)

        // the application's button, as the configuration UI runs it
        val single = screen.configurationUi.uiProfile!!.screens.flatMap { it.sections }.flatMap { it.parameters }
            .first { it.displayTitle?.getTranslation(screen.resources) == "Single room" }
        single.dpButtonAction.execute(screen, read, read)
        assertTrue(screen.currentState() is BasicConfigurationState)

        screen.mainEditedConfiguration.setProperty("Setpoint", BigDecimal(600), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        screen.findViewById<Button>(R.id.button_forward).performClick()
        val deadline = System.currentTimeMillis() + 20_000
        while (screen.currentState() !is SuccessState && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }

        assertTrue(screen.currentState() is SuccessState)
        assertEquals(listOf(0x02, 0x58), device.peek(0x68, 2).map { it.toInt() and 0xFF })
    }
}
