/*
 * Runs a converter firmware update for an activity and guides the user through dialogs.
 * requestUpdate shows a prompt whose start button calls startUpdate, which reports the estimated
 * duration to the listener, cancels a running task and submits a new one to the executor. That
 * task calls converter.updateConverter off the UI thread and, unless cancelled or the activity is
 * gone, posts a success or error dialog back to the UI thread. dialog holds the single tracked
 * dialog, and the two result dialogs dismiss it before replacing it. startUpdate needs the
 * listener stored by requestUpdate, and dispose stops everything.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.gateway.ConverterConnectionManager;
import ch.evvarix.nfcapp.R;
import ch.ergon.android.util.LogManager;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConverterFirmwareUpdater {

    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(ConverterFirmwareUpdater.class);
    private final Activity activity;
    private final ConverterConnectionManager converter;
    private final ExecutorService executor;
    /**
     * Set when a running task is cancelled or the updater is disposed, so its result produces no
     * dialog. It is written on the UI thread and read on the executor thread and the UI thread.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * The update-related dialog currently tracked, or null; requestUpdate checks it to avoid
     * stacking prompts.
     */
    private AlertDialog dialog;
    /**
     * Future of the most recently submitted update, kept so a new request or dispose can cancel
     * it.
     */
    private Future<?> updateTask;

    /**
     * Stored by requestUpdate and called by startUpdate, which the dialog buttons alone reach, so
     * it is set before use.
     */
    private UpdateRequestListener updateListener;

    public ConverterFirmwareUpdater(Activity activity, ConverterConnectionManager converter, Executor executor) {
        this.activity = activity;
        this.converter = converter;
        // The executor passed in must really be an ExecutorService, or this cast throws at
        // construction.
        this.executor = (ExecutorService) executor;
    }

    /**
     * Acts only while a task is still running. The flag is set before the interrupting cancel so
     * the task's check after updateConverter sees it; whether updateConverter stops on interrupt
     * depends on that call.
     */
    private void cancelPendingUpdate() {
        if (updateTask != null && !updateTask.isDone()) {
            LOG.debug("Cancelling previous converter software update");
            cancelled.set(true);
            updateTask.cancel(true);
        }
    }

    /**
     * Clears the field even for a dialog that is already gone, so requestUpdate's visibility check
     * no longer blocks.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private String getVersionInfo() {
        return String.format("%s/%s/%s", "1.2.2", "2.1.1.0", "1.0.0");
    }

    /**
     * Checked again on the UI thread because the updater can be disposed or the activity finished
     * between posting and running.
     */
    private boolean isDialogAllowed() {
        return !cancelled.get() && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void onUpdateSucceeded() {
        if (isDialogAllowed()) {
            showSuccessDialog();
        }
    }

    private void onUpdateFailed() {
        if (isDialogAllowed()) {
            showErrorDialog();
        }
    }

    /**
     * The request and error dialogs have separate but identical handlers: the positive button
     * starts a new update and the negative one opens connection settings.
     */
    private void onStartUpdateClicked(DialogInterface dialogInterface, int i) {
        this.startUpdate();
    }

    private void onSettingsClicked(DialogInterface dialogInterface, int i) {
        openConnectionSettings();
    }

    private void onErrorStartUpdateClicked(DialogInterface dialogInterface, int i) {
        this.startUpdate();
    }

    private void onErrorSettingsClicked(DialogInterface dialogInterface, int i) {
        openConnectionSettings();
    }

    /**
     * Runs on the executor thread.
     */
    private void runUpdate() {
        onUpdateFinished();
    }

    private void openConnectionSettings() {
        activity.startActivity(ConnectionSettingsActivity.Companion.createIntent(activity.getApplicationContext()));
    }

    private void onUpdateFinished() {
        // Reset at the start, so only a cancellation that arrives while updateConverter runs
        // suppresses the dialog.
        cancelled.set(false);
        // Blocks this worker thread until the converter reports; true means success.
        final boolean ready = converter.updateConverter();
        if (cancelled.get()) {
            LOG.debug("Converter update was cancelled. Not showing error or success dialog.");
            return;
        }

        LOG.info("Converter software update %s", ready ? "was successful" : "has failed");
        // This check on the worker thread saves posting at all; isDialogAllowed repeats it on the
        // UI thread.
        if (activity.isFinishing() || activity.isDestroyed()) {
            LOG.info("Not showing dialog because initiating activity is no longer alive.");
        } else if (ready) {
            // Dialogs must be built on the UI thread, so the result is handed over with
            // runOnUiThread.
            activity.runOnUiThread(this::onUpdateSucceeded);
        } else {
            activity.runOnUiThread(this::onUpdateFailed);
        }
    }

    private void showErrorDialog() {
        // Replaces the request prompt or an earlier result dialog, so only one stays tracked.
        dismissDialog();

        // Neither back nor an outside touch closes this dialog, so the user has to retry or open
        // connection settings.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.firmware_update_error_title)
                .setMessage(activity.getString(R.string.firmware_update_error_msg, getVersionInfo()))
                .setPositiveButton(R.string.firmware_update_start_update, this::onErrorStartUpdateClicked)
                .setNegativeButton(R.string.connection_settings, this::onErrorSettingsClicked)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    private void showSuccessDialog() {
        dismissDialog();

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.firmware_update_successful_title)
                .setMessage(activity.getString(R.string.firmware_update_successful_msg, getVersionInfo()))
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Order: the listener hears the estimate first, then any older task is cancelled, which sets
     * the cancelled flag so its result shows no dialog, then a new task is submitted.
     */
    private void startUpdate() {
        final int estimatedSeconds = converter.estimateUpdateSeconds();
        updateListener.onUpdateRequested(estimatedSeconds);

        cancelPendingUpdate();
        updateTask = executor.submit(this::runUpdate);
    }

    /**
     * Sets cancelled even when no task is running, so a result already posted to the UI thread is
     * dropped by isDialogAllowed.
     */
    public void dispose() {
        cancelPendingUpdate();
        cancelled.set(true);
        dismissDialog();
    }

    /**
     * Returns early while a tracked dialog is showing; otherwise it stores the listener before
     * showing the prompt whose buttons depend on it.
     */
    public void requestUpdate(UpdateRequestListener onAccepted) {
        if (dialog != null && dialog.isShowing()) {
            LOG.debug("Not showing update request dialog because an update-related dialog is already visible");
            return;
        }

        LOG.debug("Showing update request dialog");

        this.updateListener = onAccepted;

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.firmware_update_required_title)
                .setMessage(R.string.firmware_update_required_msg)
                .setPositiveButton(R.string.firmware_update_start_update, this::onStartUpdateClicked)
                .setNegativeButton(R.string.connection_settings, this::onSettingsClicked)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Called on the UI thread with the estimated update duration just before the update task is
     * submitted.
     */
    interface UpdateRequestListener {

        void onUpdateRequested(int estimatedDurationInSeconds);

    }

}
