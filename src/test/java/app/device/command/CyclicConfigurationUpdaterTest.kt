/*
 * Runs CyclicConfigurationUpdater on a real single-thread scheduled executor against a
 * SimulatedNfcDevice, with callbacks delivered through a main-looper Handler. Robolectric's main
 * looper advances only when idled. So the test polls: it sleeps 10 ms and idles until three
 * callbacks arrive or 20 seconds pass. The callback stops the updater at the third result, and the
 * executor is shut down afterwards.
 */
package app.device.command

import android.os.Handler
import android.os.Looper
import app.connection.CloudEventLoggingSettings
import app.device.config.DeviceConfiguration
import app.display.ChangeSetFlag
import app.mp.DeviceReadWriteTest
import app.mp.NfcTestDoubles
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter.Factory.ALL_PROPERTIES
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice
import java.math.BigDecimal
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The cyclic update the workflows run: with a write frequency of 2 the first cycle writes, the next reads, the third writes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceReadWriteTest.App::class)
class CyclicConfigurationUpdaterTest {

    @Test
    fun everyWriteFrequencyThCycleWritesStartingWithTheFirst() {
        val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
            poke(0x1C, 1, 0, 0, 1)
            poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
            sealBlock(0x1C, 124)
        }
        val app = RuntimeEnvironment.getApplication() as DeviceReadWriteTest.App
        val session = NfcTestDoubles.session(device)
        // A real thread, so the fixed-delay schedule runs in wall-clock time; this is why the test
        // polls instead of idling once.
        val executor = Executors.newSingleThreadScheduledExecutor()
        val updater = CyclicConfigurationUpdater(session, Handler(Looper.getMainLooper()), executor,
            ConfigurationFactory(app, app.profiles))
        val configuration = session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled).copy()
        // Only Vmax is changed and marked dirty, so the writing cycles send this one change and
        // advance NfcMobileAppWriteSequenceNumber.
        configuration.setProperty("Vmax", BigDecimal(1500), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)

        val sequenceNumbers = mutableListOf<Any?>()
        // After the two property filters come write frequency 2, fixed-delay mode and 1000 ms
        // between cycles.
        updater.startCyclicUpdate(configuration, ALL_PROPERTIES, ALL_PROPERTIES, 2,
            CyclicConfigurationUpdater.UpdateMode.WITH_FIXED_DELAY, 1000, TimeUnit.MILLISECONDS,
            object : CyclicConfigurationUpdater.UpdateCallback {
                override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                    // Cycle 1 writes and reports 1, cycle 2 only reads and reports the same 1, and
                    // cycle 3 writes again and reports 2.
                    sequenceNumbers += updateConfiguration.getProperty("NfcMobileAppWriteSequenceNumber")
                    // The stop comes from the main looper callback, so a later cycle may still
                    // report; only the first three entries are compared.
                    if (sequenceNumbers.size == 3) updater.stopCyclicUpdate()
                }
                // Failures go into the same list, so an exception shows up in the assertion
                // instead of leaving the loop to run to the deadline.
                override fun onFailure(e: Exception) { sequenceNumbers += e }
            })
        val deadline = System.currentTimeMillis() + 20_000
        while (sequenceNumbers.size < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        executor.shutdownNow()
        assertEquals(listOf(BigDecimal(1), BigDecimal(1), BigDecimal(2)), sequenceNumbers.take(3))
        // 0x05 and 0xDC give 5 * 256 + 220 = 1500, the new Vmax stored big-endian at 0x6A.
        assertEquals(listOf(0x05, 0xDC), device.peek(0x6A, 2).map { it.toInt() and 0xFF })
    }
}
