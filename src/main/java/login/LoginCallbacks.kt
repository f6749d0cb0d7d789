package login

import android.app.Activity

/**
 * What a login screen's owner does when the login succeeds, fails, is cancelled or paused, and
 * the title the screen shows.
 */
interface LoginCallbacks<A : Activity> {

    val titleResId: Int

    fun onLoginFailed(activity: A)

    fun onLoginSucceeded(activity: A)

    fun onLoginCancelled(activity: A)

    fun onLoginPaused(activity: A)
}
