/*
 * Keeps NFC foreground dispatch with whichever activity is in front. register is called with the
 * Application and hooks every activity's lifecycle. On resume, it builds a PendingIntent back to
 * the same activity class and enables dispatch, and on pause it disables it again. The other
 * callbacks do nothing.
 */
package app.nfc

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle

/**
 * Gives the resumed activity NFC foreground dispatch, so a tag held to the phone is delivered to
 * it (onNewIntent) instead of starting another activity.
 */
class NfcDispatcherHelper {

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // On a device without NFC the adapter is null, and the activity resumes without
                // dispatch.
                val adapter = NfcAdapter.getDefaultAdapter(activity) ?: return
                // SINGLE_TOP makes the tag intent reach onNewIntent of the running instance
                // instead of creating another one.
                val intent = Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Mutable, so the system can add the tag extras to the intent when it fires.
                val pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE)
                // With null filters and tech lists, every tag found while this activity is resumed
                // goes to it.
                adapter.enableForegroundDispatch(activity, pendingIntent, null, null)
            }

            // Android only lets a resumed activity hold foreground dispatch, so it is released
            // before the pause completes.
            override fun onActivityPaused(activity: Activity) {
                NfcAdapter.getDefaultAdapter(activity)?.disableForegroundDispatch(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
