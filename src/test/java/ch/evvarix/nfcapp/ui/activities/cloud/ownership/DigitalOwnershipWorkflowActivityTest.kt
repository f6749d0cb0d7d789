package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.auth.AuthSettings
import app.auth.LogoutEventListener
import app.cloud.store.UserRepository
import app.deviceownership.ErrorState
import app.deviceownership.OwnershipState
import app.di.DaggerAppComponent
import app.display.ChangeSetFlag
import app.display.DeviceConfiguration
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.CloudService
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.cloud.impl.NetworkConnectivityMonitor
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import com.squareup.otto.Bus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import ownership.ConverterId
import standin.cloud.CloudStandIn
import statecontrol.ControllerState
import javax.inject.Provider

/**
 * The ownership workflow as the app joins it (its entry, the component's binding): the user claims a
 * device another user owns, through the stand-in cloud.
 */
@RunWith(RobolectricTestRunner::class)
class DigitalOwnershipWorkflowActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication
    private lateinit var cloud: CloudStandIn

    @Suppress("UNCHECKED_CAST")
    private fun <T> bound(name: String): T = DaggerAppComponent::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(app.appComponent).let { (it as Provider<T>).get() }

    /** The cloud APIs are not set up by the app yet: given here, with a user of the stand-in not signed in. */
    @Before
    fun setUp() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
        cloud = CloudStandIn().apply { addUser("anna@example.org", "right") }
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url())
        val bus = bound<Bus>("busProvider")
        val auth = AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid")
        bound<CloudConnectorFactory>("cloudConnectorFactoryProvider").apply {
            setEnvironment(CloudEnvironment.PRODUCTION)
            cloudApi = CloudService(CloudApiProvider(CloudEnvironment.PRODUCTION, auth, "", ClientApiV3Client::class.java,
                LogoutEventListener(bus, bound("assistantEventLogEventHandlerProvider"))), bound("cloudInitializerProvider"), UserRepository(), bus)
        }
    }

    @After
    fun tearDown() {
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY)
        cloud.close()
    }

    /** Runs the main looper until the workflow reaches the state (its cloud calls run off the main thread). */
    private fun awaitState(activity: DigitalOwnershipWorkflowActivity, state: ControllerState<*>) {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (activity.stateHandler.currentState == state) return
            Thread.sleep(20)
        }
        assertEquals(state, activity.stateHandler.currentState)
    }

    /** The ownership screen as the configuration screen's DIGITAL_OWNERSHIP button opens it. */
    private fun openOwnership(): DigitalOwnershipWorkflowActivity {
        val profiles = bound<DeviceProfileFactory>("deviceProfileFactoryProvider").apply { loadDeviceProfiles() }
        val device = DeviceConfiguration(profiles.getProfile(1, 1)).apply {
            metaData = MetaData.Builder().withTagUUID("04A1B2C3").build()
            setProperty("DeviceMpSerialNumber", SerialNumber.parse("0011223344556677"), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
        }
        val configurationScreen = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConverterId.openDigitalOwnership(configurationScreen, device)
        val opened = shadowOf(configurationScreen).nextStartedActivityForResult
        assertEquals(12, opened.requestCode)
        return Robolectric.buildActivity(DigitalOwnershipWorkflowActivity::class.java, opened.intent).setup().get()
    }

    @Test
    fun claimingADeviceAnotherUserOwnsWarnsThenRegistersItAndAsksForTheDeviceAgain() {
        val activity = openOwnership()

        // no network: Retry once it is up; no user signed in, so the login screen opens, and its OK
        // leads to the claim options
        awaitState(activity, OwnershipState.NO_CONNECTION)
        bound<NetworkConnectivityMonitor>("cloudInitializerProvider").onNetworkChanged(ShadowNetwork.newInstance(1), true)
        activity.findViewById<View>(R.id.button_backward).performClick()
        awaitState(activity, OwnershipState.INITIAL_LOG_IN)
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals("ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity", login.intent.component!!.className)
        bound<CloudConnectorFactory>("cloudConnectorFactoryProvider").cloudApi!!.login("anna@example.org", "right", null)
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

    /**
     * Signed in and online the claim options show at once. Claiming protection stops a claim; an
     * owner's transfer to an unknown user fails as such, to another user it waits for his acceptance.
     */
    @Test
    fun claimingProtectionUnknownReceiverAndTransferWaitingForAcceptance() {
        bound<CloudConnectorFactory>("cloudConnectorFactoryProvider").cloudApi!!.login("anna@example.org", "right", null)
        bound<NetworkConnectivityMonitor>("cloudInitializerProvider").onNetworkChanged(ShadowNetwork.newInstance(1), true)
        cloud.addUser("ben@example.org", "other")
        cloud.device("device-1").claimingProtection = true
        val protectedDevice = openOwnership()
        awaitState(protectedDevice, OwnershipState.SHOW_CLOUD_OVERVIEW)
        protectedDevice.findViewById<View>(R.id.confirm_claim_to_logged_in_user).findViewById<View>(R.id.editorView).performClick()
        awaitState(protectedDevice, ErrorState.CLAIMING_PROTECTION_ACTIVE)

        cloud.device("device-1").owner = "user-anna@example.org"
        for ((receiver, outcome) in listOf("nobody@example.org" to ErrorState.SPECIFIED_USER_DOES_NOT_EXIST,
                "ben@example.org" to OwnershipState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT)) {
            val screen = openOwnership()
            awaitState(screen, OwnershipState.SHOW_CLOUD_OVERVIEW)
            screen.findViewById<EditText>(R.id.specified_new_owner).setText(receiver)
            screen.findViewById<View>(R.id.confirm_claim_to_other_user).findViewById<View>(R.id.editorView).performClick()
            awaitState(screen, OwnershipState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE)
            screen.findViewById<View>(R.id.button_forward).performClick()
            awaitState(screen, outcome)
        }
        assertEquals("user-anna@example.org", cloud.device("device-1").owner)
    }
}
