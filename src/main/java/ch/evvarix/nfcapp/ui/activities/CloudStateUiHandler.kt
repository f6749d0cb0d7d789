/*
 * Shows a cloud status banner for incidents and maintenance, and refreshes the status it shows.
 * pollCloudStateInfo refreshes the connector's status off the main thread, then runs the caller's
 * callback on the main thread. Callers then use updateStatusView to read the connector's current
 * status and show or hide the banner. Both steps are skipped or hidden while the cloud connection
 * is suppressed in preferences.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.CloudStatus
import ch.evvarix.nfcapp.cloud.CloudStatusInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudStateUiHandler(
    val cloudConnector: CloudConnectorFactory,
    private val preferences: ApplicationPreferences,
    private val networkStateListener: CloudInitializer
) {

    companion object {
        /**
         * Only these states make the banner visible. Any other state keeps it hidden.
         */
        private val visibleStatusTypes = listOf(
            CloudStatus.INCIDENT,
            CloudStatus.UPCOMING_MAINTENANCE,
            CloudStatus.CURRENT_MAINTENANCE
        )
    }

    /**
     * The empty fallback is never shown, because updateStatusView checks isVisibleStatus before
     * calling this.
     */
    private fun getText(activity: Activity, cloudStatusInfo: CloudStatusInfo) =
        when (cloudStatusInfo.state) {
            CloudStatus.INCIDENT ->
                activity.getText(R.string.cloud_incident_warning_html)
            CloudStatus.UPCOMING_MAINTENANCE ->
                activity.getText(R.string.cloud_upcoming_maintenance_warning_html)
            CloudStatus.CURRENT_MAINTENANCE ->
                activity.getText(R.string.cloud_current_maintenance_warning_html)
            else -> ""
        }

    fun pollCloudStateInfo(
        coroutineScope: CoroutineScope = GlobalScope, callback: Runnable
    ) {
        // If the connection is suppressed or the initializer is not ready, nothing is launched and
        // the callback never runs.
        if (!preferences.isCloudConnectionSuppressed && networkStateListener.isReady()) {
            // The coroutine starts on Main and hops to Default only for the update, so the
            // callback always runs on the main thread after the update finishes.
            coroutineScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.Default) {
                    cloudConnector.updateCloudStatus()
                }
                callback.run()
            }
        }
    }

    private fun isVisibleStatus(cloudStatusInfo: CloudStatusInfo) =
        cloudStatusInfo.state in visibleStatusTypes

    /**
     * The banner appears only when the caller allows it, the connection is not suppressed, the
     * connector is connected and the state is one of the visible types. In every other case it is
     * set to GONE. Missing views are skipped through the null-safe calls.
     */
    fun updateStatusView(activity: Activity, mayBeVisible: Boolean) {
        val layout = activity.findViewById<View>(R.id.cloud_status_info)
        val cloudStatusInfo = cloudConnector.cloudStatusInfo
        if (mayBeVisible && !preferences.isCloudConnectionSuppressed &&
            cloudConnector.isConnected() && isVisibleStatus(cloudStatusInfo)
        ) {
            layout?.visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.cloud_status_info_text)
                ?.let {
                    it.text = getText(activity, cloudStatusInfo)
                }
            // The more-info button gets a listener only when there is a URL to open.
            if (cloudStatusInfo.url.isNotEmpty()) {
                activity.findViewById<View>(R.id.cloud_status_more_info_button)
                    ?.setOnClickListener { openStatusDetails(cloudStatusInfo, activity, it) }
            }
        } else {
            layout?.visibility = View.GONE
        }
    }

    private fun openStatusDetails(cloudStatusInfo: CloudStatusInfo, activity: Activity, view: View?) {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(cloudStatusInfo.url))
        )
    }
}
