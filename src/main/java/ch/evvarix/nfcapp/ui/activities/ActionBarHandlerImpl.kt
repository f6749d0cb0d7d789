/*
 * Drives the action bar for activities: it inflates the settings menu, routes its items, tracks
 * whether a write to the device is pending and shows that on a status text view. setStatus only
 * records the state, and showStatus puts it on screen on the UI thread, animating the text only
 * while a write is required. Login state comes from the cloud connector. A logout requested by the
 * user or by the system leads to the activity's options menu being refreshed.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.res.Resources
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudLogoutManager
import status.WriteStatus

class ActionBarHandlerImpl(
    private val cloudConnector : CloudConnectorFactory,
    private val cloudLogoutHandler : CloudLogoutManager,
) : StatusActivityBase(), StatusHandler {
    /**
     * Holds only WRITE_REQUIRED or WRITE_DONE. It starts as WRITE_DONE, so the view shows empty
     * text until a pending write is reported.
     */
    private var currentStatus: WriteStatus = WriteStatus.WRITE_DONE

    override fun handleLogoutRequestedByUser(activity: BaseActivity) {
        cloudLogoutHandler.logout(activity) { activity.refreshOptionsMenu() }
    }

    override fun initialze() {
    }

    /**
     * Counts as logged in whenever the connector holds a cloud API object; null means logged out.
     */
    override fun isUserAuthenticated(): Boolean {
        return cloudConnector.cloudApi != null

    }

    override fun notifyAboutLogoutBySystem(activity: BaseActivity) {
        activity.refreshOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, activity: Activity): Boolean {
        activity.menuInflater.inflate(R.menu.settings_menu, menu)
        // Building the menu also redraws the status view, so each time the menu is created it
        // shows currentStatus.
        showStatus(activity)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem, activity: BaseActivity): Boolean {
        when (item.itemId) {
            R.id.action_showSettings -> showSettings(activity)
            R.id.action_contactSupport -> openSupportUrl(activity)
            else -> {
                // Unknown items return false so that other handlers can process them.
                return false
            }
        }
        return true
    }

    /**
     * Any status other than WRITE_REQUIRED collapses to WRITE_DONE and clears the indicator. The
     * view stays unchanged until showStatus runs.
     */
    override fun setStatus(event: StatusItem) {
        val displayStatus = event.status

        currentStatus = if (displayStatus == WriteStatus.WRITE_REQUIRED)
            displayStatus
        else
            WriteStatus.WRITE_DONE
    }


    override fun showStatus(activity: Activity) {
        activity.runOnUiThread {
            val statusView: TextView = getStatusView(activity)
            statusView.text = getTextForStatus(currentStatus, activity.resources)
            statusView.setOnClickListener(null) // Deactivate default listener.

            // The previous animation is always stopped first, so a change from required to done
            // leaves no animation running; it restarts below only for WRITE_REQUIRED.
            endStatusTextAnimation()

            if (currentStatus == WriteStatus.WRITE_REQUIRED) {
                startStatusTextAnimation(activity)
            } else {
                statusView.setTextColor(getRegularTextColor(activity))
            }

            // Ensure we get notified about a click action.
            addListener(statusView)
            statusView.visibility = View.VISIBLE
        }
    }

    private fun getTextForStatus(status: WriteStatus, r: Resources): CharSequence {
        return when (status) {
            WriteStatus.WRITE_REQUIRED -> r.getText(R.string.status_text_write_required)
            WriteStatus.WRITE_DONE -> ""
            else -> ""
        }
    }
}
