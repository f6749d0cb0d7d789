package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import app.auth.AuthSettings
import app.auth.LogoutEventListener
import app.cloud.store.UserRepository
import app.device.config.DeviceConfiguration
import app.deviceownership.OwnershipState
import app.display.ChangeSetFlag
import app.mp.TagLockState
import app.scripting.JavaScriptMetadata
import app.ui.assistant.AssistantController
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.CloudService
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.evvarix.nfcapp.profile.XmlParser
import ch.evvarix.nfcapp.profile.validation.ProfileValidatorFactory
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import app.factory.DataBlockFactory
import com.google.common.io.ByteSource
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import di.ConfigurationImplInjectorProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.cloud.CloudStandIn
import javax.validation.Validation

/**
 * The ownership workflow as the component joins it: the signed-in user claims a device another user
 * owns, through the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DigitalOwnershipWorkflowActivityTest.App::class)
class DigitalOwnershipWorkflowActivityTest {

    /** The app with the configuration injector that restores a device configuration from its extras. */
    class App : EvvarixAssistantApplication(), ConfigurationImplInjectorProvider {
        val profiles by lazy {
            val loader = object : ProfileFileLoader {
                override fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource =
                    object : ByteSource() { override fun openStream() = assets.open("profiles/$fileName") }
                override fun getUri2(fileName: String, source: DeviceProfile.ProfileSource): Uri =
                    Uri.parse("file:///android_asset/profiles/$fileName")
            }
            val registry = UiProfileImportRegistry(UnitResourceMapper(this))
            val validator = ProfileValidatorFactory.newInstance(ProfilePropertyNames(),
                Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory(), this,
                object : JavaScriptMetadata {
                    override val propertyNames = emptyList<String>()
                    override fun getMetadataValues(configuration: DeviceConfiguration) = emptyMap<String, Any>()
                }, registry, loader)
            DeviceProfileFactory(loader, IntegratedProfilesImpl, XmlParser(), registry, validator).apply { loadDeviceProfiles() }
        }

        override val configurationImplInjector = ConfigurationImplInjectorProvider.ConfigurationImplInjector {
            it.byteWrapperFactory = DataBlockFactory()
            it.deviceProfileFactory = profiles
            it.specialPurposeProperties = ProfilePropertyNames()
            it.context = this
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var cloud: CloudStandIn

    @Before
    fun setUp() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
        cloud = CloudStandIn()
        cloud.addUser("anna@example.org", "right")
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url())
    }

    @After
    fun tearDown() {
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY)
        cloud.close()
    }

    private fun deviceConfiguration(): DeviceConfiguration {
        val profile = app.profiles.getProfile(1, 1)
        return ConfigurationFactory(app, app.profiles).createConfigurationForProfile(profile).apply {
            metaData = MetaData.Builder().withPower(TagLockState.OPEN).withCurrentTimestamp().build()
            setPropertyValue(profile.getPropertyByName("DeviceMpSerialNumber")!!, SerialNumber.parse("0011223344556677"), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
        }
    }

    /** Runs the main looper until the workflow reaches the state (its cloud calls run off the main thread). */
    private fun awaitState(activity: DigitalOwnershipWorkflowActivity, state: OwnershipState) {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (activity.stateHandler.currentState == state) return
            Thread.sleep(20)
        }
        assertEquals(state, activity.stateHandler.currentState)
    }

    @Test
    fun claimingADeviceAnotherUserOwnsWarnsThenRegistersItAndAsksForTheDeviceAgain() {
        val intent = Intent().putExtra("deviceConfiguration", deviceConfiguration().extras)
        val activity = Robolectric.buildActivity(DigitalOwnershipWorkflowActivity::class.java, intent).setup().get()

        // no network yet: Retry once it is up; no user signed in, so the login screen opens, and its OK
        // leads to the claim options
        awaitState(activity, OwnershipState.NO_CONNECTION)
        // (nothing in the app starts the network monitor yet, so the test does, as the app's start would)
        (AssistantController::class.java.getDeclaredField("networkStateListener").apply { isAccessible = true }
            .get(activity.controller) as CloudInitializer).initialize(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        activity.findViewById<View>(R.id.button_backward).performClick()
        awaitState(activity, OwnershipState.INITIAL_LOG_IN)
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals("ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity", login.intent.component!!.className)
        val connector = (activity.controller as AssistantController).cloudConnector
        connector.setEnvironment(CloudEnvironment.PRODUCTION)
        val bus = Bus(ThreadEnforcer.ANY)
        val ready = object : CloudInitializer {
            override fun initialize(context: android.content.Context) {}
            override fun isReady() = true
        }
        connector.cloudApi = CloudService(CloudApiProvider(CloudEnvironment.PRODUCTION,
            AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid"), "", ClientApiV3Client::class.java,
            LogoutEventListener(bus, object : AssistantEventLogEventHandler {})), ready, UserRepository(), bus)
        connector.cloudApi!!.login("anna@example.org", "right", null)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent())
        awaitState(activity, OwnershipState.SHOW_CLOUD_OVERVIEW)

        // claim to the signed-in user: the device has another owner, so its data stays with him
        activity.findViewById<View>(R.id.confirm_claim_to_logged_in_user).findViewById<View>(R.id.editorView).performClick()
        awaitState(activity, OwnershipState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE)
        assertEquals("user-owner@cloud", cloud.device("device-1").owner)

        activity.findViewById<View>(R.id.button_forward).performClick()
        awaitState(activity, OwnershipState.RE_SCAN_DEVICE)
        assertEquals("user-anna@example.org", cloud.device("device-1").owner)
        assertEquals(1, cloud.received("devices").size)
    }
}
