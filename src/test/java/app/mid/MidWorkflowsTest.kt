package app.mid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import app.auth.AuthSettings
import app.auth.LogoutEventListener
import app.cloud.store.UserRepository
import app.connection.CloudEventLoggingSettings
import app.device.config.DeviceConfiguration
import app.gateway.NfcDeviceConnection
import app.gateway.TagAccessFactory
import app.maintenance.ActuatorMaintenance
import app.mp.DeviceConfigReader
import app.mp.DeviceConnector
import app.mp.IntentTagFactory
import app.mp.MpLoginResolver
import app.mp.MpPropertyAccessor
import app.mp.MpRequestTunnel
import app.mp.MpTunnelAccessor
import app.mp.NfcConnectionManager
import app.mp.NfcTestDoubles
import app.mp.PropertyEncoder
import app.mp.TagSessionSelector
import app.nfca.SpecialNfcAChannel
import app.nxp.NxpReaderWriter
import app.providers.NfcAChannel
import app.reader.NfcReader
import app.scripting.JavaScriptExecutorTest
import app.zalvenix.ZalveNixState
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.evvarix.nfcapp.cloud.CloudService
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.cloud.impl.NetworkConnectivityMonitor
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import desfire.DesfireCardAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import quatador.QuataDorState
import standin.SimulatedNfcDevice
import standin.cloud.CloudStandIn
import statecontrol.BaseDeviceActivity
import statecontrol.ControllerState
import java.time.Duration

/**
 * The two MID workflows with the app's own Application and component: the activation against the
 * simulated device, the report generated through the stand-in cloud. Both ask the user to sign in
 * first (a user with the MID role) and go on once the login screen returns.
 */
@RunWith(RobolectricTestRunner::class)
class MidWorkflowsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val cloud = CloudStandIn()

    /** The built-in VAV device (a MID device, its lock open, with its MID sensor), unpowered. */
    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x7D, 1)
        poke(0x88, 0, 0, 0, 0, 0, 0, 0, 0x77)
        sealBlock(0x1C, 124)
    }

    @Before
    fun setUp() {
        // Android creates the manifest's startup provider (WorkManager) with the app; Robolectric only when asked.
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
        cloud.addUser("anna@example.org", "right", MID_ROLE)
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url())
    }

    @After
    fun tearDown() {
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY)
        cloud.close()
    }

    /** The device as the configuration screen read it and hands it on to the workflow. */
    private fun readDevice(): DeviceConfiguration {
        val tunnel = MpRequestTunnel()
        val selector = TagSessionSelector(NfcReader(tunnel), NfcAChannel(tunnel), SpecialNfcAChannel(tunnel),
            NfcDeviceConnection(TagAccessFactory(NxpReaderWriter())), DesfireCardAdapter(tunnel))
        val accessor = MpPropertyAccessor(PropertyEncoder(), MpLoginResolver(NfcTestDoubles.releaseCodes, NfcTestDoubles.settings), NfcTestDoubles.settings)
        val connector = DeviceConnector(selector, accessor, NfcTestDoubles.settings)
        val session = NfcConnectionManager(IntentTagFactory(), object : AssistantEventLogEventHandler {}, selector,
            DeviceConfigReader(connector, ConfigurationFactory(app, JavaScriptExecutorTest.loadBuiltInProfile()),
                MpTunnelAccessor(connector, accessor, ActuatorMaintenance(), NfcTestDoubles.settings)), NfcTestDoubles.settings)
        assertTrue(session.handleIntent(device.discoveredIntent()))
        return session.readConfiguration(DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
    }

    private fun <A : BaseDeviceActivity> start(screen: Class<A>): ActivityController<A> {
        val controller = Robolectric.buildActivity(screen, Intent(app, screen).putExtra("deviceConfiguration", readDevice().extras)).setup()
        // the device stays on the phone: the screen's own session connects to it
        controller.newIntent(device.discoveredIntent())
        return controller
    }

    /**
     * The screen asked for a login: the login screen (with the app's cloud pointed at the stand-in and
     * the network up) signs the MID user in, and its result goes back to the screen.
     */
    private fun signIn(screen: BaseDeviceActivity) {
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).nextStartedActivity // the same start, as the list of all started activities holds it
        assertEquals(CloudLoginActivity::class.java.name, request.intent.component!!.className)
        val login = Robolectric.buildActivity(CloudLoginActivity::class.java, request.intent).setup().get()
        val bus = Bus(ThreadEnforcer.ANY)
        val auth = AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid")
        val logout = LogoutEventListener(bus, object : AssistantEventLogEventHandler {})
        login.cloudConnector.setEnvironment(CloudEnvironment.PRODUCTION)
        login.cloudConnector.cloudApi = CloudService(CloudApiProvider(CloudEnvironment.PRODUCTION, auth, "", ClientApiV3Client::class.java, logout),
            login.networkStateListener, UserRepository(), bus)
        login.cloudConnector.reportApi = CloudReportService(CloudApiProvider(CloudEnvironment.PRODUCTION, auth, "", ReportsApi::class.java, logout),
            login.cloudConnector, login.cloudConnector.cloudApi!!, app)
        (login.networkStateListener as NetworkConnectivityMonitor).onNetworkChanged(ShadowNetwork.newInstance(1), true)
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<EditText>(R.id.email).setText("anna@example.org")
        login.findViewById<EditText>(R.id.password).setText("right")
        login.findViewById<Button>(R.id.email_sign_in_button).performClick()
        waitFor { login.isFinishing }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun waitForState(screen: BaseDeviceActivity, state: ControllerState<*>) =
        waitFor { screen.stateHandler.currentState == state }

    private fun BaseDeviceActivity.click(id: Int) = findViewById<Button>(id).performClick()

    @Test
    fun activationWritesTheValuesAndEndsWhenTheDeviceHasLockedItself() {
        val screen = start(QuataDorActivity::class.java).get()
        signIn(screen)
        assertEquals(QuataDorState.MID_ACTIVATION_CONFIGURATION, screen.stateHandler.currentState)

        screen.click(R.id.button_forward)
        assertEquals(QuataDorState.MID_ACTIVATION_REVIEW, screen.stateHandler.currentState)
        // writing needs the terms accepted
        assertEquals(false, screen.findViewById<Button>(R.id.button_forward).isEnabled)
        screen.findViewById<LinearLayout>(R.id.head).findViewWithTag<CheckBox>("stateTerms").performClick()
        screen.click(R.id.button_forward)

        waitForState(screen, QuataDorState.MID_ACTIVATION_RUNNING)
        assertEquals(1, device.peek(0x7F, 1)[0].toInt()) // the activation was written
        // the device's firmware sets its MID lock; the screen's polling sees it
        device.poke(0x7E, 1)
        device.sealBlock(0x1C, 124)
        waitForState(screen, QuataDorState.MID_ACTIVATION_RESULT_OK)
    }
}
