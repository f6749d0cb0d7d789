package ch.evvarix.nfcapp.ui.activities.simplecommissioning

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.connection.CloudEventLoggingSettings
import app.connection.NfcDeviceSession
import app.di.DaggerAppComponent
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import commissioning.CommissioningIntents
import commissioning.selection.CommissioningState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.SimulatedNfcDevice
import javax.inject.Provider

/** Copying the selected settings of one device to another through the simple commissioning screen, on the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class SimpleCommissioningActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication

    @Suppress("UNCHECKED_CAST")
    private fun <T> bound(name: String): T = DaggerAppComponent::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(app.appComponent).let { (it as Provider<T>).get() }

    private fun device(uid: Int, setpoint: Int, controlMode: Int) = SimulatedNfcDevice(byteArrayOf(0x3F, uid.toByte(), 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, uid)
        poke(0x68, setpoint shr 8, setpoint and 0xFF)
        poke(0x6E, controlMode)
        sealBlock(0x1C, 124)
    }

    private lateinit var session: NfcDeviceSession

    @Before
    fun profilesLoaded() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        bound<DeviceProfileFactory>("deviceProfileFactoryProvider").loadDeviceProfiles()
        session = bound("nfcDeviceSessionProvider")
    }

    private fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descendants(group.getChildAt(it)) } } ?: emptyList())

    /** The check box in the row that shows the parameter's title. */
    private fun checkBoxOf(screen: Activity, title: String): AppCompatCheckBox =
        descendants(screen.findViewById(R.id.scrollViewLinearLayout)).filterIsInstance<AppCompatCheckBox>().first { box ->
            descendants(box.parent as View).any { it is TextView && it !is AppCompatCheckBox && it.text.toString() == title }
        }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** The screen opened on the source device as the configuration screen's button opens it. */
    private fun openOn(source: SimulatedNfcDevice): SimpleCommissioningActivity {
        assertTrue(session.handleIntent(source.discoveredIntent()))
        val read = session.readConfiguration(DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CommissioningIntents.launch(host, read)
        return Robolectric.buildActivity(SimpleCommissioningActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun theSelectedSettingsOfTheSourceAreWrittenToTheNextDevice() {
        val target = device(0x99, 300, 0)
        val screen = openOn(device(0x88, 500, 1))
        assertEquals(CommissioningState.SIMPLE_COMMISSIONING_CONFIGURATION, screen.currentState())

        // Setpoint is grouped with ControlMode in the profile: selecting it selects both
        checkBoxOf(screen, "Setpoint").performClick()
        assertTrue(checkBoxOf(screen, "Control mode").isChecked)
        screen.findViewById<Button>(R.id.button_forward).performClick()
        assertEquals(CommissioningState.SIMPLE_COMMISSIONING_REVIEW, screen.currentState())

        assertTrue(session.handleIntent(target.discoveredIntent()))
        screen.findViewById<Button>(R.id.button_forward).performClick()
        idleUntil { screen.currentState() != CommissioningState.WRITING }

        assertEquals(CommissioningState.SIMPLE_COMMISSIONING_SUCCESSFUL, screen.currentState())
        assertEquals(listOf(0x01, 0xF4), target.peek(0x68, 2).map { it.toInt() and 0xFF })
        assertEquals(1, target.peek(0x6E, 1)[0].toInt())
    }

    /** DeviceType must be equal on source and target (devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget). */
    @Test
    fun aTargetOfAnotherDeviceTypeIsRefusedAndKeepsItsValues() {
        val target = device(0x99, 300, 0).apply {
            poke(0x20, *"VAV-Other".map { it.code }.toIntArray(), 0, 0)
            sealBlock(0x1C, 124)
        }
        val screen = openOn(device(0x88, 500, 1))
        checkBoxOf(screen, "Setpoint").performClick()
        screen.findViewById<Button>(R.id.button_forward).performClick()

        assertTrue(session.handleIntent(target.discoveredIntent()))
        screen.findViewById<Button>(R.id.button_forward).performClick()
        idleUntil { screen.currentState() != CommissioningState.WRITING }

        assertEquals(CommissioningState.ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE, screen.currentState())
        assertEquals(listOf(0x01, 0x2C), target.peek(0x68, 2).map { it.toInt() and 0xFF })
    }
}
