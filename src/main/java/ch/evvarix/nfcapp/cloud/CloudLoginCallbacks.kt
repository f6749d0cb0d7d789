/*
 * Login callbacks for CloudLoginActivity: failure and cancellation finish the activity, success
 * only calls its stopUserSync, and pause does nothing.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import login.LoginCallbacks

class CloudLoginCallbacks : LoginCallbacks<CloudLoginActivity> {
    override val titleResId: Int
        get() = R.string.empty

    override fun onLoginFailed(activity: CloudLoginActivity) {
        activity.finish()
    }

    /**
     * Success leaves the activity open, unlike failure and cancellation, which both finish it.
     */
    override fun onLoginSucceeded(activity: CloudLoginActivity) {
        activity.stopUserSync()
    }

    override fun onLoginCancelled(activity: CloudLoginActivity) {
        activity.finish()
    }

    override fun onLoginPaused(activity: CloudLoginActivity) {
        // no action needed
    }
}
