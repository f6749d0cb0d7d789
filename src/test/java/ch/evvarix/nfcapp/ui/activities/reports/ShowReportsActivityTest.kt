package ch.evvarix.nfcapp.ui.activities.reports

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.auth.AuthSettings
import app.auth.LogoutEventListener
import app.connection.ConfigurationException
import app.cloud.store.CloudRequestRepository
import app.cloud.store.UserRepository
import app.di.DaggerAppComponent
import app.display.ChangeSetFlag
import app.display.DeviceConfiguration
import app.reports.createReportIntent
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudService
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.cloud.impl.NetworkConnectivityMonitor
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.ui.activities.TransmitState
import com.squareup.otto.Bus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import report.controller.ReportErrorType
import standin.cloud.CloudStandIn
import java.io.File
import javax.inject.Provider

/** The reports screen of a device, opened as the configuration screen's report button opens it, against the stand-in cloud. */
@RunWith(RobolectricTestRunner::class)
class ShowReportsActivityTest {

    private val sensor = "0000000000000077"
    private val certificate = "%PDF-1.4\n% calibration certificate $sensor\n%%EOF\n".toByteArray()
    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication
    private lateinit var cloud: CloudStandIn

    /** The app's own binding (the component is what the screens are injected from). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> bound(name: String): T = DaggerAppComponent::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(app.appComponent).let { (it as Provider<T>).get() }

    /** The cloud APIs and the network are not set up by the app yet: given here, signed in as a user of the stand-in. */
    @Before
    fun signedInAndOnline() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
        cloud = CloudStandIn().apply { addUser("anna@example.org", "right") }
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url())
        val bus = bound<Bus>("busProvider")
        val auth = AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid")
        val logout = LogoutEventListener(bus, bound("assistantEventLogEventHandlerProvider"))
        bound<CloudConnectorFactory>("cloudConnectorFactoryProvider").apply {
            setEnvironment(CloudEnvironment.PRODUCTION)
            cloudApi = CloudService(CloudApiProvider(CloudEnvironment.PRODUCTION, auth, "", ClientApiV3Client::class.java, logout),
                bound("cloudInitializerProvider"), UserRepository(), bus)
            reportApi = CloudReportService(CloudApiProvider(CloudEnvironment.PRODUCTION, auth, "", ReportsApi::class.java, logout),
                this, cloudApi!!, app)
            cloudApi!!.login("anna@example.org", "right", null)
        }
        bound<NetworkConnectivityMonitor>("cloudInitializerProvider").onNetworkChanged(ShadowNetwork.newInstance(1), true)
    }

    /** The screen's event log entries go up in the background: they are let through before the stand-in closes. */
    @After
    fun closeCloud() {
        val connector = bound<CloudConnectorFactory>("cloudConnectorFactoryProvider")
        val queue = bound<CloudRequestRepository>("cloudRequestRepositoryProvider")
        idleUntil { queue.findForUser(connector.getService(), CloudRequest::class.java).isEmpty() }
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY)
        cloud.close()
    }

    private fun openReports(type: AppSupportedReportType): ShowReportsActivity {
        val profiles = bound<DeviceProfileFactory>("deviceProfileFactoryProvider").apply { loadDeviceProfiles() }
        val device = DeviceConfiguration(profiles.getProfile(1, 1)).apply {
            metaData = MetaData.Builder().withTagUUID("04A1B2C3").build()
            setProperty("MidSensorSerialNumber", SerialNumber.parse(sensor), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
        }
        return Robolectric.buildActivity(ShowReportsActivity::class.java, createReportIntent(app, device, type)).setup().get()
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun theDevicesCalibrationCertificateIsListedDownloadedAndOpened() {
        cloud.addReport("PERFORMANCE", null, null, sensor, "%PDF other".toByteArray())
        cloud.addReport("CALIBRATION", null, null, sensor, certificate)

        val screen = openReports(AppSupportedReportType.CALIBRATION_REPORT)
        var viewer: Intent? = null
        idleUntil { shadowOf(screen).nextStartedActivityForResult?.intent?.also { viewer = it } != null }

        assertEquals(Intent.ACTION_VIEW, viewer!!.action)
        assertEquals("content://ch.evvarix.nfcassistant.provided_files/cache/report.pdf", viewer!!.data.toString())
        assertArrayEquals(certificate, File(app.cacheDir, "report.pdf").readBytes())
    }

    /** BaseDeviceActivity's back rules: an error the user can retry goes back to READY, a configuration error leaves. */
    @Test
    fun noReportOfTheTypeIsShownAndBackLeavesOnlyFromAConfigurationError() {
        cloud.addReport("PERFORMANCE", null, null, sensor, certificate)

        val screen = openReports(AppSupportedReportType.CALIBRATION_REPORT)
        idleUntil { screen.stateUi.currentState == ReportErrorType.ERROR_REPORT_NOT_AVAILABLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.message_dialog).visibility)
        assertEquals(screen.getString(R.string.show_report_error_report_not_available),
            screen.findViewById<View>(R.id.message_dialog).findViewById<TextView>(R.id.subtitle).text.toString())

        screen.handleTransmitError(ConfigurationException("no answer", ConfigurationException.ErrorRemedy.TRY_AGAIN))
        assertEquals(TransmitState.ERROR_TRY_AGAIN, screen.stateUi.currentState)
        screen.onBackPressed()
        assertEquals(TransmitState.READY, screen.stateUi.currentState)
        assertFalse(screen.isFinishing)

        screen.changeState(ReportErrorType.ERROR_LOAD_REPORT)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
