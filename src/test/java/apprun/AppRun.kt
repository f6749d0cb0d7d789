package apprun

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity
import at.cisc.gatewaycommunicationlibrary.acl.SimulatedGateway
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import com.google.android.material.textfield.TextInputLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import standin.SimulatedNfcDevice
import standin.cloud.CloudStandIn

/**
 * The app as Android starts it (WorkManager's startup provider runs before the Application's
 * onCreate), with the cloud URL setting pointing at a fresh cloud stand-in. Tests that need the
 * cloud name it in `@Config(application = CloudApp::class)`; the others run the manifest's
 * Application and call [AppRun.startProviders].
 */
class CloudApp : EvvarixAssistantApplication() {
    companion object {
        @JvmStatic
        lateinit var cloud: CloudStandIn
    }

    override fun onCreate() {
        val work = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, work, WorkManagerTaskExecutor(work.taskExecutor)))
        cloud = CloudStandIn()
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url())
        super.onCreate()
    }
}

/**
 * The app on a phone with Bluetooth LE, so that it offers the BLE gateway: Robolectric's phone has
 * the feature only when told so before the app starts. Tests name it in
 * `@Config(application = BluetoothApp::class)` and call [AppRun.startProviders].
 */
class BluetoothApp : EvvarixAssistantApplication() {
    override fun onCreate() {
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        super.onCreate()
    }
}

/** What a user does with the app under Robolectric: hold a device to a screen, tap, type, wait. */
object AppRun {

    /**
     * Android creates the manifest's startup provider (WorkManager) with the app; Robolectric only
     * when asked. FileProvider's process-wide cache of roots starts empty (each test has another
     * cache folder).
     */
    @JvmStatic
    fun startProviders() {
        WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** Ends the cloud app's run: its WorkManager and URL setting go, the stand-in closes. */
    @JvmStatic
    fun closeCloud() {
        WorkManagerImpl.setDelegate(null)
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY)
        CloudApp.cloud.close()
    }

    /** Runs the main looper until [done] holds (60 s at most: the machine may be busy) and answers whether it does. */
    @JvmStatic
    fun idleUntil(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        return done()
    }

    /** The activity [from] starts next (for a result or not), once its work off the main thread has handed on. */
    @JvmStatic
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        if (!idleUntil { shadowOf(from).peekNextStartedActivity()?.also { next = it } != null }) {
            throw AssertionError("${from.javaClass.simpleName} started nothing; it shows: ${texts(from)}")
        }
        shadowOf(from).nextStartedActivity
        return next!!
    }

    /** The screens AppRun created, and those of them another screen now covers (stopped, as Android stops them). */
    private val screens = java.util.WeakHashMap<Activity, ActivityController<out Activity>>()
    private val covered = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Activity, Boolean>())
    /** The order AppRun created its screens in: a screen created later stands above one created earlier. */
    private val order = java.util.WeakHashMap<Activity, Long>()
    private var count = 0L

    private fun <T : Activity> created(screen: ActivityController<T>): ActivityController<T> = screen.also { screens[it.get()] = it; order[it.get()] = count++ }

    /**
     * The screen [from] starts next, created and resumed as Android would, of the type the test
     * expects; [from] (if AppRun created it) is paused before and stopped after, as Android does,
     * so it no longer hears the device. An intent with CLEAR_TOP goes to a screen of its type
     * below, as Android hands it on: see [clearTop].
     */
    @JvmStatic
    fun <T : Activity> open(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = nextStarted(from)
        // An implicit intent (the write screen's action) goes to the activity its filter names.
        if ((intent.component ?: intent.resolveActivity(from.packageManager))?.className != type.name) throw AssertionError("${from.javaClass.simpleName} started $intent, not ${type.simpleName}")
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val below = screens.keys.filter { it.javaClass == type && it.application === from.application && it !== from && !it.isDestroyed }.maxByOrNull { order[it]!! }
            @Suppress("UNCHECKED_CAST")
            if (below != null) return clearTop(screens[below] as ActivityController<T>, intent)
        }
        val parent = if (from in covered) null else screens[from]?.pause()
        return created(Robolectric.buildActivity(type, intent).setup()).also { parent?.stop()?.also { covered.add(from) } }
    }

    /**
     * CLEAR_TOP as Android carries it out: the screens above [target] finish; a singleTop target
     * (by the manifest's launch mode or the intent's flag) gets the intent through onNewIntent and
     * comes to the front; any other target finishes too and a new screen is created from the intent.
     */
    private fun <T : Activity> clearTop(target: ActivityController<T>, intent: Intent): ActivityController<T> {
        val above = screens.keys.filter { order[it]!! > order[target.get()]!! && !it.isDestroyed }.sortedByDescending { order[it]!! }
        for (screen in above) if (screen !in covered) screens[screen]!!.pause()
        val activity = target.get()
        val launchMode = activity.packageManager.getActivityInfo(activity.componentName, 0).launchMode
        val shown = if (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
            if (covered.remove(activity)) target.restart()
            target.newIntent(intent).resume()
        } else {
            activity.finish()
            if (!covered.remove(activity)) target.pause().stop()
            target.destroy()
            created(Robolectric.buildActivity(activity.javaClass, intent).setup())
        }
        for (screen in above) { if (!covered.remove(screen)) screens[screen]!!.stop(); screens[screen]!!.destroy() }
        ShadowLooper.idleMainLooper()
        return shown
    }

    /** Hands what [child] finished with to [parent], as Android does for a screen started for a result (restarting it if it was stopped). */
    @JvmStatic
    fun returnResult(child: Activity, parent: Activity) {
        val stopped = if (covered.remove(parent)) screens[parent]?.restart() else null
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        stopped?.resume()
        ShadowLooper.idleMainLooper()
    }

    /** The user goes back from [screen] to [to], the screen it was opened over (which Android stopped meanwhile). */
    @JvmStatic
    fun back(screen: ActivityController<out Activity>, to: ActivityController<out Activity>) {
        if (!covered.remove(to.get())) to.pause().stop()
        screen.get().onBackPressed()
        screen.pause()
        to.restart().resume()
        screen.stop().destroy()
        ShadowLooper.idleMainLooper()
    }

    /** The scan screen as the launcher leaves it, with the device held to the phone (the NFC dispatch starts it). */
    @JvmStatic
    fun scan(device: SimulatedNfcDevice): AssistantScanActivity =
        created(Robolectric.buildActivity(AssistantScanActivity::class.java, device.discoveredIntent()).setup()).get()

    /** Holds the device to the scan screen and answers the configuration screen the read opens. */
    @JvmStatic
    fun readConfiguration(device: SimulatedNfcDevice): ActivityController<ConfigurationActivity> {
        val screen = open(scan(device), ConfigurationActivity::class.java)
        ShadowLooper.idleMainLooper()
        return screen
    }

    /** Holds the device to a screen in the foreground (the foreground dispatch hands it the tag). */
    @JvmStatic
    fun hold(screen: ActivityController<out Activity>, device: SimulatedNfcDevice) {
        screen.newIntent(device.discoveredIntent())
        ShadowLooper.idleMainLooper()
    }

    /** Bluetooth is on and the user has granted the app its Bluetooth permissions. */
    @JvmStatic
    fun bluetoothOn() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * With Bluetooth on, taps the screen's connection settings button and there the gateway the
     * scan finds (the gateway stand-in in reach); answers the connection settings once it is connected.
     */
    @JvmStatic
    fun connectGateway(screen: Activity): ActivityController<ConnectionSettingsActivity> {
        bluetoothOn()
        tap(screen, screen.getString(R.string.connection_settings))
        val settings = open(screen, ConnectionSettingsActivity::class.java)
        val gateway = SimulatedGateway.inReach()
        if (!idleUntil { texts(settings.get()).contains(gateway.getName()) }) throw AssertionError("no gateway found: ${texts(settings.get())}")
        tap(settings.get(), gateway.getName())
        if (!idleUntil { gateway.isConnected() }) throw AssertionError("the gateway was not connected")
        return settings
    }

    /** Every view of the activity's window, the dialog's it shows aside. */
    @JvmStatic
    fun views(activity: Activity): List<View> = descendants(activity.window.decorView)

    @JvmStatic
    fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descendants(group.getChildAt(it)) } } ?: emptyList())

    private fun shown(view: View): Boolean = view.isShown

    /** The texts the screen shows, in order, for failure messages. */
    @JvmStatic
    fun texts(activity: Activity): String =
        views(activity).filter { it is TextView && shown(it) && it.text.isNotEmpty() }.joinToString(" | ") { (it as TextView).text }

    /** Taps the one shown view with this text (a button, a row's label). */
    @JvmStatic
    fun tap(activity: Activity, text: CharSequence) {
        val matches = views(activity).filter { it is TextView && shown(it) && it.text.toString() == text.toString() }
        if (matches.size != 1) throw AssertionError("${matches.size} views show \"$text\"; the screen shows: ${texts(activity)}")
        var target: View = matches.single()
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The shown configuration row labelled [label]. */
    @JvmStatic
    fun row(activity: Activity, label: String): View = views(activity).single { row ->
        row.id == R.id.parameter_box && row.isShown && descendants(row).any { it.id == R.id.label && it.isShown && (it as TextView).text == label }
    }

    /** The value the row labelled [label] shows. */
    @JvmStatic
    fun value(activity: Activity, label: String): String = row(activity, label).findViewById<TextView>(R.id.displayView).text.toString()

    /** Edits the row labelled [label] through its own editor: taps the row, types [text], taps Done on the keyboard. */
    @JvmStatic
    fun edit(activity: Activity, label: String, text: String) {
        tap(activity, label)
        val field = views(activity).firstOrNull { it is EditText && it.isFocused } as EditText? ?: throw AssertionError("tapping \"$label\" opened no editor; the screen shows: ${texts(activity)}")
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        ShadowLooper.idleMainLooper()
    }

    /** The scan screen's cloud menu item with the given id, as the menu shows it. */
    @JvmStatic
    fun menuItem(activity: Activity, id: Int): android.view.MenuItem {
        val menu = MenuBuilder(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        return menu.findItem(id) ?: throw AssertionError("no menu item $id")
    }

    /** The network comes up, as Android tells the app's network callbacks. */
    @JvmStatic
    fun networkAvailable() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        for (callback in shadowOf(connectivity).networkCallbacks) callback.onAvailable(ShadowNetwork.newInstance(1))
    }

    /**
     * Logs in from the scan screen's cloud menu through the login screen (the cloud app with a
     * user the stand-in knows): the login screen finishes and hands its result back.
     */
    @JvmStatic
    fun login(scan: Activity, email: String, password: String) {
        PreferenceManager.getDefaultSharedPreferences(scan).edit().putBoolean("ch.evvarix.nfcapp.user_logged_in_at_least_once", true).commit()
        networkAvailable()
        scan.onOptionsItemSelected(menuItem(scan, R.id.action_login))
        val login = open(scan, CloudLoginActivity::class.java).get()
        signIn(login, email, password)
        if (!login.isFinishing) throw AssertionError("login failed: ${texts(login)}")
        returnResult(login, scan)
    }

    /** Types the credentials, taps sign in and waits until the screen finishes or shows an error. */
    @JvmStatic
    fun signIn(login: Activity, email: String, password: String) {
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.email_sign_in_button).performClick()
        val passwordLayout = login.findViewById<TextInputLayout>(R.id.passwordTextInputLayout)
        val emailLayout = login.findViewById<TextInputLayout>(R.id.emailTextInputLayout)
        idleUntil { login.isFinishing || passwordLayout.error != null || emailLayout.error != null }
    }
}
