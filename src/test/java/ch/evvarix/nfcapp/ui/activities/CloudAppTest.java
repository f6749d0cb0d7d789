package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.math.BigDecimal;
import java.util.List;

import app.cloud.store.UserRepository;
import app.device.config.DeviceConfiguration;
import app.device.config.ProtocolVersion;
import app.display.ChangeSetFlag;
import app.mp.TagLockState;
import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.cloud.CloudEnvironment;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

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

    private CloudStandIn cloud;
    private AssistantScanActivity scan;
    private final UserRepository users = new UserRepository();

    @Before
    public void setUp() {
        cloud = CloudApp.getCloud();
        cloud.addUser("anna@example.org", "right");
        // the cloud menu shows once the user has logged in on this phone
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ch.evvarix.nfcapp.user_logged_in_at_least_once", true).commit();
        scan = Robolectric.buildActivity(AssistantScanActivity.class).setup().get();
        AppRun.networkAvailable();
    }

    @After
    public void tearDown() {
        AppRun.closeCloud();
    }

    private MenuItem menuItem(int id) {
        return AppRun.menuItem(scan, id);
    }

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

    private String error(Activity login, int layout) {
        return String.valueOf(((TextInputLayout) login.findViewById(layout)).getError());
    }

    private List<WorkInfo> userSync() throws Exception {
        return WorkManager.getInstance(scan).getWorkInfosByTag("user-sync").get();
    }

    @Test
    public void loginFromTheCloudMenuRefusesEmptyAndWrongCredentialsAndStoresTheRightUser() throws Exception {
        CloudLoginActivity login = openLogin();

        signIn(login, "", "right");
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.emailTextInputLayout));
        assertTrue(cloud.received("oauth/token").isEmpty());

        signIn(login, "anna@example.org", "wrong");
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.error_incorrect_password), error(login, R.id.passwordTextInputLayout));
        assertNull(users.getFirstUser());

        signIn(login, "anna@example.org", "right");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("anna@example.org", users.getFirstUser().getEmail());
        assertEquals(WorkInfo.State.ENQUEUED, userSync().get(0).getState());
    }

    @Test
    public void logoutFromTheCloudMenuDropsTheTokenAndStopsTheUserSync() throws Exception {
        signIn(openLogin(), "anna@example.org", "right");

        MenuItem logout = menuItem(R.id.action_logout);
        assertTrue(logout.isVisible());
        assertTrue(String.valueOf(logout.getTitle()).contains("anna@example.org"));
        scan.onOptionsItemSelected(logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(users.getFirstUser().getAccessToken());
        assertTrue(menuItem(R.id.action_login).isVisible());
        assertEquals(WorkInfo.State.CANCELLED, userSync().get(0).getState());
    }

    /** A configuration of the built-in device as a scan reads it: serial number and setpoint set. */
    private DeviceConfiguration scannedDevice() {
        DeviceConfiguration configuration = scan.configFactory.createConfigurationForVersion(new ProtocolVersion(1, 1, 1));
        configuration.setMetaData(new MetaData.Builder().withPower(TagLockState.OPEN).withTagUUID("04A1B2C3D4E5F6").withCurrentTimestamp().build());
        configuration.setPropertyValue(configuration.getProfile().getPropertyByName("DeviceMpSerialNumber"), SerialNumber.parse("0011223344556677"), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET);
        configuration.setPropertyValue(configuration.getProfile().getPropertyByName("Setpoint"), new BigDecimal(555), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET);
        return configuration;
    }

    @Test
    public void deviceDataQueuedOnAScanArrivesAtTheCloud() throws Exception {
        signIn(openLogin(), "anna@example.org", "right");

        scan.onConfigurationRead(scannedDevice());

        for (int i = 0; i < 200 && cloud.received("device/devices/device-1/data").isEmpty(); i++) {
            Thread.sleep(50);
        }
        String data = cloud.received("device/devices/device-1/data").get(0).body;
        assertTrue(data, data.contains("\"4\":55.5"));
    }

    @Test
    public void cloudDeviceResetAfterTheWarningResetsTheDeviceInTheCloud() {
        signIn(openLogin(), "anna@example.org", "right");
        SimulatedNfcDevice device = new SimulatedNfcDevice(new byte[] {0x3F, 9, 8, 7, 6, 5, 4}, 7, 124);
        device.poke(0x1C, 1, 0, 0, 1);
        device.poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88);
        device.sealBlock(0x1C, 124);
        // held to the scan screen the user logged in on (the foreground dispatch hands it the tag)
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(scan, device.discoveredIntent());
        ConfigurationActivity configuration = AppRun.open(scan, ConfigurationActivity.class).get();
        // Issue 11: the screen button of the configuration screen (the second screen, with the
        // service buttons) is drawn disabled; it shows the screen as that button would.
        ((ConfigurationUiImpl) configuration.getUi().get()).showMessage(1);
        AppRun.tap(configuration, "Reset in the cloud");
        CloudDeviceResetActivity reset = AppRun.open(configuration, CloudDeviceResetActivity.class).get();
        assertEquals(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING, reset.currentState());
        assertTrue(AppRun.texts(reset), AppRun.texts(reset).contains("The device is reset in the cloud. Its owner and its data in the cloud are removed."));

        AppRun.tap(reset, reset.getString(R.string.cloud_device_reset_button));
        assertTrue(AppRun.idleUntil(() -> reset.currentState() == CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL));

        assertTrue(AppRun.texts(reset), AppRun.texts(reset).contains("The device has been reset in the cloud."));
        String body = cloud.received("devices").get(0).body;
        assertTrue(body, body.contains("RESET") && body.contains("3F090807060504"));
    }
}
