/*
 * Boots the application: onCreate first has the fields injected, then initializes logging,
 * installs a process-wide crash handler and runs the injected configurator. After that it
 * registers lifecycle hooks for the Bluetooth converter (only when preferences enable it), NFC
 * dispatching and debug permission checks.
 */
package app.core

import android.app.Application
import app.gateway.ActivityLifecycleConnector
import app.nfc.NfcDispatcherHelper
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.LoggingInitializer
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

abstract class BaseApplication : Application(), HasAndroidInjector, ApplicationSetup {

    @Inject
    lateinit var activityDispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var applicationPreferences: ApplicationPreferences

    @Inject
    lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler

    @Inject
    lateinit var bluetoothConverterConnectionHandler: ActivityLifecycleConnector

    @Inject
    lateinit var nfcDispatcherHelper: NfcDispatcherHelper

    @Inject
    lateinit var debugPermissionChecker: DebugPermissionChecker

    @Inject
    lateinit var applicationConfigurator: ApplicationConfigurator

    @Inject
    lateinit var logConfigurator: LoggingInitializer

    override fun onCreate() {
        super.onCreate()

        // Must run before any injected field is touched, because reading a lateinit field earlier
        // throws UninitializedPropertyAccessException.
        initializeComponent()

        logConfigurator.initialize()

        // Installed after logging is set up and before the remaining steps, so uncaught failures
        // in those steps reach the crash handler.
        installCrashHandler()

        applicationConfigurator.configure(applicationContext)

        if (applicationPreferences.isBluetoothConverterSupported) {
            bluetoothConverterConnectionHandler.registerLifecycleCallbacks(this)
        }

        nfcDispatcherHelper.register(this)

        debugPermissionChecker.registerCallbacks(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        // Clears the process-wide handler installed in onCreate, so CrashHandler no longer
        // receives uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * Dagger calls this to inject Android components, and it hands back the injected dispatcher.
     */
    override fun androidInjector(): AndroidInjector<Any> = activityDispatchingAndroidInjector

    private fun installCrashHandler() {
        val p = CrashHandler(this, assistantEventLogEventHandler)
        Thread.setDefaultUncaughtExceptionHandler(p)
    }
}
