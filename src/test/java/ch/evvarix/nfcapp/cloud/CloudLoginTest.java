/*
 * Checks that a cloud status set before launch only appears on the scan screen once the user has
 * signed in. The message area is hidden after the first setup; after login and a pause/resume
 * cycle it becomes visible with the maintenance warning. The cloud is reached through CloudApp,
 * which Robolectric uses as the application, and it is closed after every test.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import apprun.AppRun;
import apprun.CloudApp;

/** What the cloud reports about itself shows on the scan screen once the user is signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class CloudLoginTest {

    @After
    public void tearDown() {
        // Runs after each test, so a failed assertion still closes the cloud before the next test
        // starts.
        AppRun.closeCloud();
    }

    @Test
    public void maintenanceTheCloudReportsShowsInTheScanScreensMessageArea() {
        CloudApp.getCloud().addUser("anna@example.org", "right");
        // Set before the activity is built, so every status request the screen makes already sees
        // it.
        CloudApp.getCloud().setCloudStatus("CURRENT_MAINTENANCE");
        ActivityController<AssistantScanActivity> scan = Robolectric.buildActivity(AssistantScanActivity.class).setup();
        View messageArea = scan.get().findViewById(R.id.cloud_status_info);
        // Not signed in yet, so the area stays hidden even though the cloud reports maintenance.
        assertEquals(View.GONE, messageArea.getVisibility());

        AppRun.login(scan.get(), "anna@example.org", "right");
        // Pausing and resuming runs the screen's resume path again, now with a signed-in session.
        scan.pause().resume();

        // The status answer arrives asynchronously, so this idles until the area shows; asserting
        // the result fails the test if it never does.
        assertTrue(AppRun.idleUntil(() -> messageArea.getVisibility() == View.VISIBLE));
        // Both sides go through toString, so the HTML resource's styling is ignored and only the
        // wording is compared.
        assertEquals(scan.get().getText(R.string.cloud_current_maintenance_warning_html).toString(),
                ((TextView) scan.get().findViewById(R.id.cloud_status_info_text)).getText().toString());
    }
}
