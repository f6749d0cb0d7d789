/*
 * Logs the user out of the cloud, either after a confirmation dialog or directly, and reports how
 * many report-generation requests are still queued. The pendingReports getter queries the request
 * repository for the logged-in user each time it is read. Its result picks the dialog text and is
 * re-saved with "logout" logging settings before the connector disconnects and the text component
 * provider is cleared. Caller hooks wrap that sequence only when the user confirms.
 * notifySystemLogout runs separately while a preferences flag marks a system logout, counting
 * requests across all stored users for a toast.
 */
package ch.evvarix.nfcapp.cloud

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import app.connection.CloudEventLoggingSettings
import app.cloud.store.CloudRequestRepository
import app.cloud.store.UserRepository
import reusable.text.ReusableTextComponentProvider

/**
 * Manages cloud logout behavior.
 */
class CloudLogoutManager(private val eventFacade: CloudRequestRepository,
                         private val userFacade: UserRepository,
                         private val cloudConnectorFactory: CloudConnectorFactory,
                         private val applicationPreferences: ApplicationPreferences,
                         private val alertDialogBuilderFactory: (Context) -> AlertDialog.Builder,
                         private val toastFactory: (Context, String, Int) -> Toast,
                         private val reusableTextComponentProvider: ReusableTextComponentProvider
) {

    /**
     * Fills in the UI factories with a real AlertDialog.Builder and Toast.makeText, so callers
     * pass only the repositories, connector factory, preferences and text provider.
     */
    constructor(
        eventFacade: CloudRequestRepository,
        userFacade: UserRepository,
        cloudConnectorFactory: CloudConnectorFactory,
        applicationPreferences: ApplicationPreferences,
        reusableTextComponentProvider: ReusableTextComponentProvider
    ) : this(
        eventFacade,
        userFacade,
        cloudConnectorFactory,
        applicationPreferences,
        { context -> AlertDialog.Builder(context) },
        { context, text, duration -> Toast.makeText(context, text, duration) },
        reusableTextComponentProvider
    )
    private fun buildPendingReportsMessage(context: Context): String {
        // Reads the getter once, so the repository query runs a single time and every branch sees
        // the same size. For example, 3 requests select the plural text formatted with 3.
        val pendingReports = pendingReports

        return when (pendingReports.size) {
            0 -> context.getString(R.string.logout_confirm_no_reports)
            1 -> context.getString(R.string.logout_confirm_pending_report_singular)
            else -> context.getString(R.string.logout_confirm_pending_report, pendingReports.size)
        }
    }

    /**
     * Recomputed on every access. With no logged-in user the list is empty, so the dialog shows
     * the no-reports text.
     */
    private val pendingReports: List<CloudRequest>
        get() {
            val user = cloudConnectorFactory.getLoggedInUser() ?: return emptyList()
            return eventFacade.findForUser(user, CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)
        }

    private fun showLogoutConfirmation(context: Context, onConfirm: () -> Unit) {
        alertDialogBuilderFactory(context)
            .setTitle(R.string.logout)
            .setMessage(buildPendingReportsMessage(context))
            .setPositiveButton(R.string.yes) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    private fun performLogout() {
        val settings = CloudEventLoggingSettings.fromContextString("logout")
        // Reports are re-saved before disconnect() because the lookup relies on getLoggedInUser()
        // from the same connector factory.
        pendingReports.forEach { eventFacade.saveWithLogging(it, settings) }
        cloudConnectorFactory.disconnect()

        reusableTextComponentProvider.clear()
    }

    fun logout(context: Context, afterLogout: () -> Unit) {
        logoutWithHooks(context, { /* do nothing */ }, afterLogout)
    }

    /**
     * Asks for confirmation and then performs the logout sequence with lifecycle hooks.
     *
     * @param context The Android context used for UI operations.
     * @param beforeLogout Callback executed before performing the logout.
     * @param afterLogout Callback executed after the logout is completed.
     */
    fun logoutWithHooks(
        context: Context,
        beforeLogout: () -> Unit,
        afterLogout: () -> Unit
    ) {
        // The hooks and the logout run only in the Yes callback, and No just dismisses the dialog.
        // Since show() does not block, this method returns before the user answers.
        showLogoutConfirmation(context) {
            beforeLogout()
            performLogout()
            afterLogout()
        }
    }

    /**
     * Runs the same sequence as a confirmed logout, but with no dialog and no beforeLogout hook.
     */
    fun logoutAndNotify(afterLogout: () -> Unit) {
        performLogout()
        afterLogout()
    }

    private fun buildSystemLogoutMessage(context: Context, totalReports: Int): String {
        return when (totalReports) {
            0 -> context.getString(R.string.logout_by_system_no_reports)
            1 -> context.getString(R.string.logout_by_system_pending_report_singular)
            else -> context.getString(R.string.logout_by_system_pending_report, totalReports)
        }
    }

    fun notifySystemLogout(context: Context) {
        if (applicationPreferences.isLoggedOutBySystem) {
            // Counts over all stored users, not only the logged-in one. Users with 2 and 1
            // requests give 3, which selects the plural text.
            val reportCount = userFacade.getAllUsers().flatMap {
                eventFacade.findForUser(it, CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)
            }.size

            val textMessage = buildSystemLogoutMessage(context, reportCount)
            toastFactory(context, textMessage, Toast.LENGTH_LONG).show()

            // While reports remain the flag stays set, so each call shows the toast again until
            // the count reaches 0.
            if (reportCount == 0) applicationPreferences.setLoggedOutBySystem(false)
        }
    }
}
