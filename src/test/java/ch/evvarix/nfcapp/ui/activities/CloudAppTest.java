/*
 * Drives the cloud features through CloudApp's Application and the cloud from CloudApp.getCloud():
 * login and logout from the scan screen's menu, the settings screen following the account, upload
 * of a scanned device's data, and a cloud device reset. setUp fills the simulated device's memory,
 * registers one user, marks a past login so the cloud menu shows, starts the scan screen and
 * reports the network as available; tearDown closes the cloud. Tests sign in through openLogin and
 * signIn, then inspect what the cloud received, the UserRepository, and the WorkManager jobs
 * tagged user-sync.
 */
package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import app.cloud.store.UserRepository;
import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity;
import app.devicereset.CloudDeviceResetState;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apprun.AppRun;
import apprun.CloudApp;
import standin.SimulatedNfcDevice;
import standin.cloud.CloudStandIn;

/**
 * The cloud jobs through the app's own Application and component, with the cloud URL setting
 * pointing at the stand-in: the component hands the connector its cloud when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class CloudAppTest {

    /**
     * Taken from CloudApp in setUp, so the tests see the same cloud the app talks to.
     */
    private CloudStandIn cloud;
    private ActivityController<AssistantScanActivity> scanScreen;
    private AssistantScanActivity scan;
    /**
     * Read after each sign-in or sign-out to see what the app stored for the user.
     */
    private final UserRepository users = new UserRepository();
    /** The built-in device (Setpoint 555) as the scan reads it from the stand-in. */
    private final SimulatedNfcDevice device = new SimulatedNfcDevice(new byte[] {0x3F, 9, 8, 7, 6, 5, 4}, 7, 124);


    @Before
    public void setUp() {
        device.poke(0x1C, 1, 0, 0, 1);
        device.poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88);
        // The bytes 0x02 0x2B at 0x68 hold 555, the Setpoint that the upload reports as 55.5.
        device.poke(0x68, 0x02, 0x2B);
        device.sealBlock(0x1C, 124);
        cloud = CloudApp.getCloud();
        // The only account the cloud knows; any password other than "right" is refused.
        cloud.addUser("anna@example.org", "right");
        // the cloud menu shows once the user has logged in on this phone
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ch.evvarix.nfcapp.user_logged_in_at_least_once", true).commit();
        // setup() takes the scan screen through create, start and resume before any test uses its
        // menu.
        scanScreen = Robolectric.buildActivity(AssistantScanActivity.class).setup();
        scan = scanScreen.get();
        AppRun.networkAvailable();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        AppRun.closeCloud();
    }

    private MenuItem menuItem(int id) {
        return AppRun.menuItem(scan, id);
    }

    /**
     * Asserts the login item is shown, selects it, and builds the CloudLoginActivity from the very
     * intent the scan screen started.
     */
    private CloudLoginActivity openLogin() {
        MenuItem login = menuItem(R.id.action_login);
        assertTrue(login.isVisible());
        scan.onOptionsItemSelected(login);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(CloudLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CloudLoginActivity.class, next).setup().get();
    }

    private void signIn(CloudLoginActivity login, String email, String password) {
        AppRun.signIn(login, email, password);
    }

    /**
     * String.valueOf turns a null error into "null", so a field without an error never equals a
     * message.
     */
    private String error(Activity login, int layout) {
        return String.valueOf(((TextInputLayout) login.findViewById(layout)).getError());
    }

    /**
     * get() waits for the query; the tests look only at the first job with the tag.
     */
    private List<WorkInfo> userSync() throws Exception {
        return WorkManager.getInstance(scan).getWorkInfosByTag("user-sync").get();
    }

    /** The settings screen's option with this key, or null when it is not offered. */
    private Preference option(ActivityController<SettingsActivity> settings, String key) {
        // findPreference returns null when the fragment has no option with this key.
        return settings.get().getSettingsFragment().findPreference(key);
    }

    @Test
    public void loginFromTheCloudMenuRefusesEmptyAndWrongCredentialsAndStoresTheRightUser() throws Exception {
        CloudLoginActivity login = openLogin();

        // An empty email is refused before any request, so no token request reaches the cloud.
        signIn(login, "", "right");
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.emailTextInputLayout));
        assertTrue(cloud.received("oauth/token").isEmpty());

        // The wrong password keeps the login screen open and stores no user.
        signIn(login, "anna@example.org", "wrong");
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.error_incorrect_password), error(login, R.id.passwordTextInputLayout));
        assertNull(users.getFirstUser());

        signIn(login, "anna@example.org", "right");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("anna@example.org", users.getFirstUser().getEmail());
        // A successful login queues the user sync.
        assertEquals(WorkInfo.State.ENQUEUED, userSync().get(0).getState());
    }

    @Test
    public void logoutFromTheCloudMenuDropsTheTokenAndStopsTheUserSync() throws Exception {
        // A login first, so the logout item is shown with the user's email in its title.
        signIn(openLogin(), "anna@example.org", "right");

        MenuItem logout = menuItem(R.id.action_logout);
        assertTrue(logout.isVisible());
        assertTrue(String.valueOf(logout.getTitle()).contains("anna@example.org"));
        scan.onOptionsItemSelected(logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work started by the confirm button before the checks.
        ShadowLooper.idleMainLooper();

        // The user stays in the repository; only its access token is gone.
        assertNull(users.getFirstUser().getAccessToken());
        assertTrue(menuItem(R.id.action_login).isVisible());
        // The job queued at login is now cancelled.
        assertEquals(WorkInfo.State.CANCELLED, userSync().get(0).getState());
    }

    @Test
    public void settingsLeftOpenShowTheAccountAfterASignInAndDropItAfterASignOut() {
        scan.onOptionsItemSelected(menuItem(R.id.action_showSettings));
        ActivityController<SettingsActivity> settings = AppRun.open(scan, SettingsActivity.class);
        assertNull(option(settings, "ch.evvarix.nfcapp.account")); // signed out: no account to show

        // Paused, not finished, while the login runs on top; the option must appear on resume.
        settings.pause();
        signIn(openLogin(), "anna@example.org", "right");
        settings.resume();
        String logout = String.valueOf(option(settings, "ch.evvarix.nfcapp.logout").getTitle());
        assertTrue(logout, logout.contains("anna@example.org"));

        settings.pause();
        scan.onOptionsItemSelected(menuItem(R.id.action_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        settings.resume();
        // After the logout, resuming removes the account option again.
        assertNull(option(settings, "ch.evvarix.nfcapp.account"));
    }

    @Test
    public void deviceDataOfAScannedDeviceArrivesAtTheCloud() {
        signIn(openLogin(), "anna@example.org", "right");
        // The upload runs in the background, so the test waits until a request reaches the
        // device's data path.
        AppRun.scan(device);

        assertTrue(AppRun.idleUntil(() -> !cloud.received("device/devices/device-1/data").isEmpty()));
        String data = cloud.received("device/devices/device-1/data").get(0).body;
        // The body must carry 55.5, the Setpoint set in setUp, under the key 4.
        assertTrue(data, data.contains("\"4\":55.5"));
    }

    @Test
    public void cloudDeviceResetAfterTheWarningResetsTheDeviceInTheCloud() {
        signIn(openLogin(), "anna@example.org", "right");
        // held to the scan screen the user logged in on (the foreground dispatch hands it the tag)
        AppRun.hold(scanScreen, device);
        // Opened from the scan screen after the tag has been handed to it.
        ConfigurationActivity configuration = AppRun.open(scan, ConfigurationActivity.class).get();
        AppRun.tap(configuration, "2"); // the second screen holds the service buttons
        AppRun.tap(configuration, "Reset in the cloud");
        CloudDeviceResetActivity reset = AppRun.open(configuration, CloudDeviceResetActivity.class).get();
        // The reset starts in its warning state, with the warning text shown.
        assertEquals(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING, reset.currentState());
        assertTrue(AppRun.texts(reset), AppRun.texts(reset).contains("The device is reset in the cloud. Its owner and its data in the cloud are removed."));

        AppRun.tap(reset, reset.getString(R.string.cloud_device_reset_button));
        // The cloud request runs in the background, hence the wait for the successful state.
        assertTrue(AppRun.idleUntil(() -> reset.currentState() == CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL));

        assertTrue(AppRun.texts(reset), AppRun.texts(reset).contains("The device has been reset in the cloud."));
        String body = cloud.received("devices").get(0).body;
        // The request names the RESET action and the identifier given to the device's constructor,
        // written as hex.
        assertTrue(body, body.contains("RESET") && body.contains("3F090807060504"));
    }
}
