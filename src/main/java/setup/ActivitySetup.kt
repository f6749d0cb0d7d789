package setup

import android.app.Activity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

/**
 * The step a screen runs before super.onCreate, as BaseActivity and StartUpActivity do: it installs
 * the splash screen handling, which switches a screen started with the splash theme to its
 * post-splash theme. Screens started with another theme keep it.
 */
object ActivitySetup {
    @JvmStatic
    fun prepare(activity: Activity) {
        activity.installSplashScreen()
    }
}
