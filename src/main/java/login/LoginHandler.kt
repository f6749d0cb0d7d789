package login

import android.app.Activity

/**
 * Hands the login screen's events to its callbacks: the screen attaches itself, reports success,
 * cancellation and its end; its default subtitle is the callbacks' title.
 */
class LoginHandler(callbacks: LoginCallbacks<out Activity>) {

    @Suppress("UNCHECKED_CAST")
    private val callbacks = callbacks as LoginCallbacks<Activity>

    private var activity: Activity? = null

    val defaultSubtitle: Int
        get() = callbacks.titleResId

    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun onLoginSucceeded(activity: Activity) {
        callbacks.onLoginSucceeded(activity)
    }

    fun cancelLogin(activity: Activity) {
        callbacks.onLoginCancelled(activity)
        this.activity = null
    }

    fun finishLogin(activity: Activity) {
        activity.finish()
        this.activity = null
    }
}
