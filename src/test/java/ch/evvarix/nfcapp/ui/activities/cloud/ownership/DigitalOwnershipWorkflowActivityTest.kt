package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.deviceownership.ErrorState
import app.deviceownership.OwnershipState
import apprun.AppRun
import apprun.CloudApp
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice
import statecontrol.ControllerState

/**
 * The ownership workflow as the user reaches it: a scanned device, the configuration screen's
 * Digital ownership button, the cloud stand-in the URL setting points at.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CloudApp::class)
class DigitalOwnershipWorkflowActivityTest {

    private val cloud get() = CloudApp.cloud

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        sealBlock(0x1C, 124)
    }

    @After
    fun tearDown() = AppRun.closeCloud()

    /** The configuration screen of the scanned device, on its screen with the service buttons. */
    private fun configurationScreen(): ConfigurationActivity =
        AppRun.readConfiguration(device).get().apply { findViewById<ViewGroup>(R.id.head).getChildAt(1).performClick() }

    /** The ownership screen as the configuration screen's Digital ownership button opens it. */
    private fun openOwnership(from: ConfigurationActivity): DigitalOwnershipWorkflowActivity {
        AppRun.tap(from, "Digital ownership")
        return AppRun.open(from, DigitalOwnershipWorkflowActivity::class.java).get()
    }

    /** Runs the main looper until the workflow reaches the state (its cloud calls run off the main thread). */
    private fun awaitState(activity: DigitalOwnershipWorkflowActivity, state: ControllerState<*>) {
        AppRun.idleUntil { activity.stateHandler.currentState == state }
        assertEquals(state, activity.stateHandler.currentState)
    }

    private fun claim(activity: DigitalOwnershipWorkflowActivity, option: Int) =
        activity.findViewById<View>(option).findViewById<View>(R.id.editorView).performClick()

    @Test
    fun claimingADeviceAnotherUserOwnsWarnsThenRegistersItAndAsksForTheDeviceAgain() {
        cloud.addUser("anna@example.org", "right")
        val activity = openOwnership(configurationScreen())

        // no network: Retry once it is up; no user signed in, so the login screen opens, and its OK
        // leads to the claim options
        awaitState(activity, OwnershipState.NO_CONNECTION)
        AppRun.networkAvailable()
        activity.findViewById<View>(R.id.button_backward).performClick()
        awaitState(activity, OwnershipState.INITIAL_LOG_IN)
        val login = AppRun.open(activity, CloudLoginActivity::class.java).get()
        AppRun.signIn(login, "anna@example.org", "right")
        AppRun.returnResult(login, activity)
        awaitState(activity, OwnershipState.SHOW_CLOUD_OVERVIEW)

        // claim to the signed-in user: the device has another owner, so its data stays with him
        claim(activity, R.id.confirm_claim_to_logged_in_user)
        awaitState(activity, OwnershipState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE)
        assertEquals("user-owner@cloud", cloud.device("device-1").owner)

        // then the device, still at the phone, is read again
        activity.findViewById<View>(R.id.button_forward).performClick()
        awaitState(activity, OwnershipState.OWNER_CHANGE_SUCCESSFUL)
        assertEquals("user-anna@example.org", cloud.device("device-1").owner)
        assertEquals(1, cloud.received("devices").size)
    }

    /**
     * Signed in and online the claim options show at once. Claiming protection stops a claim; an
     * owner's transfer to an unknown user fails as such, to another user it waits for his
     * acceptance, to a group in which he owns devices it is done at once, and to the owner the
     * device has it counts as done.
     */
    @Test
    fun claimingProtectionAndTransfersToUnknownUserOtherUserOwningGroupAndTheOwnerItHas() {
        cloud.addUser("anna@example.org", "right")
        cloud.addUser("ben@example.org", "other")
        cloud.addGroup("group-7", mapOf("anna@example.org" to listOf("CLOUD_DEVICE_OWNER")))
        // signed in from the scan screen's cloud menu, which then goes to the background
        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java).setup()
        AppRun.login(scan.get(), "anna@example.org", "right")
        scan.pause().stop()
        cloud.device("device-1").claimingProtection = true
        val configuration = configurationScreen()
        val protectedDevice = openOwnership(configuration)
        awaitState(protectedDevice, OwnershipState.SHOW_CLOUD_OVERVIEW)
        claim(protectedDevice, R.id.confirm_claim_to_logged_in_user)
        awaitState(protectedDevice, ErrorState.CLAIMING_PROTECTION_ACTIVE)

        cloud.device("device-1").owner = "user-anna@example.org"
        for ((receiver, outcome, owner) in listOf(
                Triple("nobody@example.org", ErrorState.SPECIFIED_USER_DOES_NOT_EXIST, "user-anna@example.org"),
                Triple("ben@example.org", OwnershipState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT, "user-anna@example.org"),
                Triple("group-7", OwnershipState.OWNER_CHANGE_SUCCESSFUL, "group-7"))) {
            val screen = openOwnership(configuration)
            awaitState(screen, OwnershipState.SHOW_CLOUD_OVERVIEW)
            screen.findViewById<EditText>(R.id.specified_new_owner).setText(receiver)
            claim(screen, R.id.confirm_claim_to_other_user)
            awaitState(screen, OwnershipState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE)
            screen.findViewById<View>(R.id.button_forward).performClick()
            awaitState(screen, outcome)
            assertEquals(owner, cloud.device("device-1").owner)
        }

        // the group owns it already: done without asking the cloud for a transfer
        val transfers = cloud.received("devices/device-1/transferRequest").size
        val again = openOwnership(configuration)
        awaitState(again, OwnershipState.SHOW_CLOUD_OVERVIEW)
        again.findViewById<EditText>(R.id.specified_new_owner).setText("group-7")
        claim(again, R.id.confirm_claim_to_other_user)
        awaitState(again, OwnershipState.OWNER_CHANGE_SUCCESSFUL)
        assertEquals(transfers, cloud.received("devices/device-1/transferRequest").size)
    }
}
