/*
 * Drives the scan screen against a cloud whose support status and cloud status each test sets,
 * then checks the dialogs and banner the user sees. The version check runs when the screen starts.
 * An outdated app gets a dialog whose positive button finishes the activity, and a deprecated app
 * gets a warning that a later check does not repeat. The status banner appears only after sign-in
 * and follows each status change across pause/resume cycles.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apprun.AppRun;
import apprun.CloudApp;

/** What the cloud's status and version-check APIs tell the user on the scan screen, the cloud set up by the URL setting at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class CloudStatusAndVersionTest {

    @After
    public void tearDown() {
        // Closing after every test keeps received requests and failure settings from leaking into
        // the next test.
        AppRun.closeCloud();
    }

    private static AlertDialog dialogShown() {
        // The dialog is shown asynchronously once the cloud answers, so this idles until the
        // latest dialog is showing; the assertion below then fails with a clear message if none
        // appeared.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        // The cast fails if the screen shows a dialog that is not an appcompat AlertDialog.
        return (AlertDialog) dialog;
    }

    private static String title(AlertDialog dialog) {
        // AlertDialog has no getter for its title, so the title is read from appcompat's
        // alertTitle view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void anOutdatedAppIsToldSoAtStartAndCloseAppLeaves() {
        CloudApp.cloud.setSupportStatus("OUTDATED");
        AssistantScanActivity scan = Robolectric.buildActivity(AssistantScanActivity.class).setup().get();

        AlertDialog dialog = dialogShown();
        assertEquals("App is outdated", title(dialog));
        // The first versioncheck request's path must carry the platform and the app's full version
        // name.
        assertEquals("versioncheck/apps/assistant/platforms/android/versions/5.8.18-0-g89cdb0d4b",
                CloudApp.cloud.received("versioncheck").get(0).path);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the click's work, including finishing the activity, runs before
        // the check.
        ShadowLooper.idleMainLooper();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aDeprecatedAppIsWarnedOnceAtStart() {
        CloudApp.cloud.setSupportStatus("DEPRECATED");
        Robolectric.buildActivity(AssistantScanActivity.class).setup();

        AlertDialog dialog = dialogShown();
        assertEquals("App is deprecated", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reports the network as available again; the wait below makes sure a second version check
        // has reached the cloud before the dialog is checked.
        AppRun.networkAvailable();
        AppRun.idleUntil(() -> CloudApp.cloud.received("versioncheck").size() > 1);
        // The latest dialog is still the first one, so the second check did not show the
        // deprecation warning again.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** The banner shows each announced status as styled text; a bad gateway while the cloud is up means maintenance. */
    @Test
    public void upcomingMaintenanceShowsTheBannerAfterLoginAndABadGatewayMeansMaintenance() {
        CloudApp.cloud.addUser("anna@example.org", "right");
        CloudApp.cloud.setCloudStatus("UPCOMING_MAINTENANCE");
        ActivityController<AssistantScanActivity> scan = Robolectric.buildActivity(AssistantScanActivity.class).setup();
        AppRun.login(scan.get(), "anna@example.org", "right");
        scan.pause().resume();

        View banner = scan.get().findViewById(R.id.cloud_status_info);
        TextView text = scan.get().findViewById(R.id.cloud_status_info_text);
        AppRun.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Cloud maintenance is planned. Uploads may be delayed.", text.getText().toString());
        // The text is compared via toString, which drops styling, so exactly one StyleSpan is
        // counted to prove the text is styled.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class).length);

        CloudApp.cloud.setCloudStatus("UP");
        scan.pause().resume();
        // With the status back to UP, the banner hides again on the next resume.
        AppRun.idleUntil(() -> banner.getVisibility() == View.GONE);
        assertEquals(View.GONE, banner.getVisibility());

        // From now on every status request fails with HTTP 502, and on the next resume the banner
        // shows the maintenance text instead of hiding.
        CloudApp.cloud.failWith("status", 502);
        scan.pause().resume();
        AppRun.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("The cloud is under maintenance. Data is uploaded when it is back.", text.getText().toString());
    }
}
