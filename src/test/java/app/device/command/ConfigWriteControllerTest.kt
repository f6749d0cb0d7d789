/*
 * Exercises ConfigWriteController.writeConfig end to end against a SimulatedNfcDevice whose memory
 * is prepared with poke and sealBlock. Each test reads the configuration through an NfcTestDoubles
 * session and applies changes to a copy. It then writes and idles the main looper so the
 * listener's posted callbacks arrive. Last, it inspects the listener's record and raw device
 * bytes. The result listener and the ConfigurationListener write into the heard and precomputed
 * lists, which start empty for each test instance.
 */
package app.device.command

import android.os.Handler
import android.os.Looper
import app.connection.CloudEventLoggingSettings
import app.connection.ConfigurationException
import app.device.config.ConfigurationListener
import app.device.config.DeviceConfiguration
import app.display.ChangeSetFlag
import app.mp.DeviceReadWriteTest
import app.mp.NfcConnectionManager
import app.mp.NfcTestDoubles
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.profile.DevicePropertyFilter.Factory.ALL_PROPERTIES
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import com.google.common.util.concurrent.ListeningExecutorService
import com.google.common.util.concurrent.MoreExecutors
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import operation.AsyncOperation
import operation.OperationResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice
import java.math.BigDecimal
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32

/**
 * A write as the write screen starts it: ConfigWriteController.writeConfig(configuration, listener)
 * on the command executor (the calling thread where a result is awaited, so it is posted before the
 * main looper runs), through the NFC session to the device stand-in, reported on the UI thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceReadWriteTest.App::class)
class ConfigWriteControllerTest {

    private val app = RuntimeEnvironment.getApplication() as DeviceReadWriteTest.App
    /**
     * sealBlock covers the 124 bytes from 0x1C. assertBlockCrcHolds checks the CRC over the first
     * 120 of them against the last four, at 0x94 (0x1C + 120 = 0x94).
     */
    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x01, 0xF4, 0x04, 0xB0) // Setpoint 500, Vmax 1200
        sealBlock(0x1C, 124)
    }
    /**
     * heard records result listener callbacks in order; precomputed records each configuration the
     * ConfigurationListener receives.
     */
    private val heard = mutableListOf<String>()
    private val precomputed = mutableListOf<DeviceConfiguration>()

    /**
     * delivered keeps the last result, so writeResult can return it after the main looper has run
     * the posted callback.
     */
    private val listener = object : AsyncOperation.ResultListener<DeviceConfiguration>() {
        var delivered: OperationResult<DeviceConfiguration>? = null
        override fun onStarted() { heard += "started" }
        override fun onCancelled() { heard += "cancelled" }
        override fun onResult(result: OperationResult<DeviceConfiguration>) {
            heard += if (result.isSuccess) "written" else "failed"
            delivered = result
        }
    }

    /**
     * A new controller for each write. Callbacks are posted through a Handler on the main looper,
     * so nothing reaches the listeners until that looper is idled.
     */
    private fun controller(session: NfcConnectionManager, commandExecutor: ListeningExecutorService) =
        ConfigWriteController(session,
            ApplicationPreferences(app, null, Bus(ThreadEnforcer.ANY), IntegratedProfilesImpl),
            commandExecutor,
            Handler(Looper.getMainLooper())::post, MoreExecutors.directExecutor(),
            object : ConfigurationListener {
                override fun onConfigurationChanged(configuration: DeviceConfiguration) { precomputed += configuration }
            })

    /**
     * Reads every property with cloud event logging disabled, then runs the change block on the
     * copy; SET_DIRTY_FLAG_IF_CHANGED marks the changed properties dirty for the write.
     */
    private fun changed(session: NfcConnectionManager, change: DeviceConfiguration.() -> Unit) =
        session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled).copy().apply(change)

    /** Writes the changes as TransmitActivity does; gives the result the listener got. */
    private fun writeResult(session: NfcConnectionManager, change: DeviceConfiguration.() -> Unit): OperationResult<DeviceConfiguration> {
        // With a direct executor service the write runs on this thread inside writeConfig, so get
        // returns at once.
        controller(session, MoreExecutors.newDirectExecutorService()).writeConfig(changed(session, change), listener).get()
        shadowOf(Looper.getMainLooper()).idle()
        return listener.delivered!!
    }

    private fun write(session: NfcConnectionManager, change: DeviceConfiguration.() -> Unit): DeviceConfiguration {
        // resultValue is the configuration read back after the write, and it must equal the only
        // configuration the ConfigurationListener saw.
        val readBack = writeResult(session, change).resultValue
        assertEquals(listOf("started", "written"), heard)
        assertEquals(listOf(readBack), precomputed)
        return readBack
    }

    /**
     * Folds bytes big-endian into a Long, masking each to 0..255: bytes 0x04 and 0xB0 give 4 * 256
     * + 176 = 1200.
     */
    private fun unsigned(address: Int, length: Int) = device.peek(address, length).fold(0L) { v, b -> v * 256 + (b.toInt() and 0xFF) }

    /**
     * The stored checksum must match a fresh CRC32 of the 120 bytes before it, so every write has
     * to refresh it.
     */
    private fun assertBlockCrcHolds() =
        assertEquals(CRC32().apply { update(device.peek(0x1C, 120)) }.value, unsigned(0x94, 4))

    @Test
    fun changedValuesAreWrittenToTheEepromOfAnUnpoweredDevice() {
        val readBack = write(NfcTestDoubles.session(device)) {
            setProperty("Vmax", BigDecimal(1500), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
            setProperty("DeviceName", "Room 12", ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        }
        assertEquals(BigDecimal(1500), readBack.getProperty("Vmax"))
        assertEquals("Room 12", readBack.getProperty("DeviceName"))
        // The new Vmax is stored at 0x6A as two bytes, 1500 = 0x05DC, replacing the poked 1200.
        assertEquals(1500L, unsigned(0x6A, 2))
        assertEquals(1L, unsigned(0x84, 2)) // NfcMobileAppWriteSequenceNumber
        assertBlockCrcHolds()
    }

    @Test
    fun poweredDeviceTakesTunnelValuesAndKeepsItsEepromAndCrcInStep() {
        device.setPowerCode(1)
        // The serial number matches the bytes poked at 0x30. 0x88 needs toByte because it exceeds
        // Byte's range as an Int literal, and it wraps to -120.
        device.setSerialNumber(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88.toByte())
        // Registers each profile property with MP access through keepModelInEeprom; the unpowered
        // read at the end relies on the new Setpoint having reached EEPROM.
        app.profiles.getProfile(1, 1).properties.filter { it.accessMode.hasMpAccess() }
            .forEach { device.keepModelInEeprom(it.modelId, it.address, it.length) }
        val readBack = write(NfcTestDoubles.session(device)) {
            setProperty("Setpoint", BigDecimal(600), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        }
        assertEquals(BigDecimal(600), readBack.getProperty("Setpoint"))
        assertEquals(600L, unsigned(0x68, 2))
        assertBlockCrcHolds()
        // With the power code back to 0, a fresh session reads the value while the device is
        // unpowered.
        device.setPowerCode(0)
        val unpowered = NfcTestDoubles.session(device).readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        assertEquals(BigDecimal(600), unpowered.getProperty("Setpoint"))
    }

    @Test
    fun tagLostDuringTheWriteReachesTheScreenAsAnExceptionResult() {
        val session = NfcTestDoubles.session(device)
        val result = writeResult(session) {
            setProperty("Vmax", BigDecimal(1500), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
            // Set inside the change block, so it takes effect after the configuration was read and
            // before the write begins.
            device.loseTagAfter(0)
        }
        assertEquals(listOf("started", "failed"), heard)
        // The failure reaches onResult as a result, not as a thrown exception. It carries a
        // ConfigurationException with hint TRY_AGAIN, no configuration is reported, and Vmax stays
        // 1200.
        assertEquals(ConfigurationException.ErrorRemedy.TRY_AGAIN, (result.exception as ConfigurationException).hint)
        assertEquals(emptyList<DeviceConfiguration>(), precomputed)
        assertEquals(1200L, unsigned(0x6A, 2))
    }

    @Test
    fun writeCancelledBeforeItRunsIsReportedAsCancelledAndLeavesTheDevice() {
        val session = NfcTestDoubles.session(device)
        // The single thread is held by the latch task, so the write queues behind it and can be
        // cancelled before it starts.
        val commandExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor())
        val busy = CountDownLatch(1)
        commandExecutor.submit { busy.await() }
        val future = controller(session, commandExecutor)
            .writeConfig(changed(session) { setProperty("Vmax", BigDecimal(1500), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED) }, listener)
        future.cancel(true) // back pressed while the write is pending
        // Releasing the latch and awaiting termination lets the queued work settle before the
        // looper is idled and the callbacks are checked.
        busy.countDown()
        commandExecutor.shutdown()
        commandExecutor.awaitTermination(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // onStarted is heard even though the write never ran, followed by onCancelled with no
        // result; the device still holds 1200 at 0x6A.
        assertEquals(listOf("started", "cancelled"), heard)
        assertEquals(1200L, unsigned(0x6A, 2))
    }
}
