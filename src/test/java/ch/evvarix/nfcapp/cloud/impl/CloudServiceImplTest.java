/*
 * Exercises the cloud service's background workers (data upload, user sync and status refresh) and
 * the start-up version check, with a test user registered on the cloud that CloudApp provides.
 * Tests sign in from the scan screen. They then either scan a simulated device or run a worker
 * directly through WorkManager, and inspect the requests the cloud received. The upload test
 * depends on a fixed order: make the cloud fail, scan, wait for a retry to be queued, stop
 * failing, then run the worker. tearDown closes the cloud after each test.
 */
package ch.evvarix.nfcapp.cloud.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apprun.AppRun;
import apprun.CloudApp;
import standin.SimulatedNfcDevice;
import standin.cloud.CloudStandIn;

/**
 * The cloud service's background work (upload, user sync, status refresh) and the version check,
 * as the app's component joins them, against the cloud stand-in the URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class CloudServiceImplTest {

    /**
     * Set in setUp for each test, after the previous test's tearDown has closed its cloud.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = CloudApp.getCloud();
        cloud.addUser("anna@example.org", "right");
    }

    @After
    public void tearDown() {
        AppRun.closeCloud();
    }

    /** Runs the worker as WorkManager does when its time has come, and waits until it has finished. */
    private WorkInfo.State runWorker(Class<? extends ListenableWorker> worker) throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).build();
        // getResult().get() blocks until WorkManager has stored the request, so the polling below
        // never asks about an unknown id.
        workManager.enqueue(request).getResult().get();
        // The work runs on WorkManager's executors, so this idles until the state is final
        // (SUCCEEDED, FAILED or CANCELLED); the caller checks which one it was.
        AppRun.idleUntil(() -> {
            try {
                return workManager.getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                // Future.get throws checked exceptions the lambda cannot declare, so they are
                // rethrown as AssertionError and fail the test with their cause.
                throw new AssertionError(e);
            }
        });
        // The state is read again after the wait, so a worker that never finished returns a
        // non-final state and the caller's assertion fails.
        return workManager.getWorkInfoById(request.getId()).get().getState();
    }

    /** Signs in from the scan screen's cloud menu; the screen then goes to the background. */
    private void signedIn() {
        ActivityController<AssistantScanActivity> scan = Robolectric.buildActivity(AssistantScanActivity.class).setup();
        AppRun.login(scan.get(), "anna@example.org", "right");
        scan.pause().stop();
    }

    /** Whether a background upload is scheduled (WorkManager runs it 15 minutes on). */
    private boolean uploadScheduled() {
        try {
            // Only ENQUEUED work counts, so a running or finished upload with the same tag is not
            // taken for a pending retry.
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("data-upload").get()
                    .stream().anyMatch(work -> work.getState() == WorkInfo.State.ENQUEUED);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dataTheCloudRefusedIsKeptAndSentAgainByTheBackgroundUpload() throws Exception {
        signedIn();
        SimulatedNfcDevice device = new SimulatedNfcDevice(new byte[] {0x3F, 9, 8, 7, 6, 5, 4}, 7, 124);
        device.poke(0x1C, 1, 0, 0, 1);
        device.poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88);
        device.sealBlock(0x1C, 124);
        // Every data request for this device fails with 503 until stopFailing, so the upload that
        // follows the scan is refused.
        cloud.failWith("device/devices/device-1/data", 503);

        AppRun.scan(device);
        // Both must hold: the refused send was counted once, and a retry upload is waiting in the
        // queue.
        assertTrue(AppRun.idleUntil(() -> sentData() == 1 && uploadScheduled()));

        // The failure is cleared before the worker runs, so its resend can succeed.
        cloud.stopFailing();
        // Enqueues a new upload worker and runs it now, rather than waiting out the delay of the
        // one already queued.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(BackgroundUploadScheduler.BackgroundUploadWorker.class));
        // Two sends of the same values, the refused one and the worker's resend, show that the
        // refused data was kept.
        assertTrue(AppRun.idleUntil(() -> sentData() == 2));
        // all sent: no retry stays scheduled
        assertTrue(AppRun.idleUntil(() -> !uploadScheduled()));
    }

    /** How often the scanned device's values were sent to the cloud. */
    private long sentData() {
        // The eight bytes poked at 0x30 appear in the body as hex in groups of two bytes, for
        // example 0x11, 0x22 becoming "1122". Filtering on that text counts only requests carrying
        // this device's values, including refused ones.
        return cloud.received("device/devices/device-1/data").stream().filter(data -> data.body.contains("1122-3344-5566-7788")).count();
    }

    @Test
    public void userSyncAndStatusRefreshReachTheCloud() throws Exception {
        signedIn();
        // Counted after sign-in, which may already call these endpoints, so the checks below can
        // expect exactly one more request each.
        int userCalls = cloud.received("user").size();
        int statusCalls = cloud.received("status").size();

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(BackgroundUserSyncScheduler.BackgroundUserSyncWorker.class));
        // Runs the status worker only after the sync worker has reached a final state, because
        // runWorker waits for each one.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(BackgroundCloudStatusInfoScheduler.CloudMaintenanceInfoWorker.class));

        // Each worker must send exactly one request to its own endpoint.
        assertTrue(AppRun.idleUntil(() -> cloud.received("user").size() == userCalls + 1));
        assertTrue(AppRun.idleUntil(() -> cloud.received("status").size() == statusCalls + 1));
    }

    @Test
    public void anOutdatedVersionShowsTheBlockingDialogOnTheScanScreen() {
        // Set before the screen is built, so the version check at start-up already receives it.
        cloud.setSupportStatus("OUTDATED");

        Activity scan = Robolectric.buildActivity(AssistantScanActivity.class).setup().get();

        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.error_app_is_outdated_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog cannot be cancelled, so the back key or a tap outside it does not dismiss it.
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
    }
}
