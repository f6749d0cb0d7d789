/*
 * Maps the cloud entries of the options menu to actions and keeps their visibility in step with
 * the login state. handleMenuItem starts logout or the login screen for the two cloud items.
 * updateMenuTitles shows exactly one of login or logout, depending on whether the connector
 * reports a logged-in user.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity

class CloudMenuHandler(
    private val cloudConnector: CloudConnectorFactory
) {

    /**
     * When consumed is already true, no item is acted on and true is returned. Otherwise only the
     * two cloud item ids are handled, and any other id yields false.
     */
    fun handleMenuItem(item: MenuItem, activity: BaseActivity, consumed: Boolean): Boolean {
        return if (!consumed) {
            when (item.itemId) {
                R.id.action_logout -> {
                    activity.logoutUser()
                    true
                }
                R.id.action_login -> {
                    activity.startActivity(Intent(activity, CloudLoginActivity::class.java))
                    true
                }
                else -> {
                    false
                }
            }
        } else {
            true
        }
    }

    fun updateMenuTitles(menu: Menu) {
        // Cloud
        val logoutItem = menu.findItem(R.id.action_logout)
        val loginItem = menu.findItem(R.id.action_login)

        // A non-null user means logged in, so logout is shown with the user's details and login is
        // hidden.
        val user = cloudConnector.getLoggedInUser()
        if (user != null) {
            logoutItem.title = String.format(
                "%s (%s %s)",
                logoutItem.title,
                user.displayName ?: "",
                user.email ?: ""
            )
            logoutItem.isVisible = true
            loginItem.isVisible = false
        } else {
            logoutItem.isVisible = false
            loginItem.isVisible = true
        }
    }
}
