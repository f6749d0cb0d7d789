/*
 * Gives activities a shared base: it installs the splash screen, wires the toolbar and back button
 * when a layout resource is set, and hands options-menu creation and selection to
 * actionBarHandler. An anonymous Otto subscriber is built in onCreate, registered on eventBus in
 * onResume and unregistered in onPause, so status events reach the activity only between those two
 * calls. Each status event redraws the status through actionBarHandler, and a LOG_OUT status also
 * queues a logout notice on the main thread. eventBus, prefs and actionBarHandler are lateinit and
 * must be assigned before onResume runs, or the first access throws.
 */
package ch.evvarix.nfcapp.ui.activities

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudRequest
import status.WriteStatus

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set to true after the bus registration in onResume and to false before unregistering in
     * onPause; read only through isResumed.
     */
    private var resumed = false

    protected lateinit var eventBus: Bus
    /**
     * Renames the generated getter so it does not clash on the JVM with the platform
     * Activity.isResumed() method.
     */
    @get:JvmName("isScreenResumed")
    protected val isResumed: Boolean get() = resumed
    lateinit var prefs: ApplicationPreferences
    lateinit var actionBarHandler: StatusHandler
    private var eventListener: ScreenMarker? = null
    /**
     * Only the "production" entry is read, by showBuildVersionText.
     */
    private val environmentAliases = mapOf(
        "local" to "loc",
        "preview" to "pre",
        "uat" to "uat",
        "production" to "prod",
        "development" to "dev"
    );

    // region Life Cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Otto finds onEvent through the @Subscribe annotation on this object's class, so this
        // exact instance must be the one passed to register and unregister.
        eventListener = object : ScreenMarker {

            @Subscribe
            fun onEvent(event: StatusItem) {
                if (event.status == WriteStatus.LOG_OUT) {
                    // The logout notice is queued on the main looper, so it runs after this
                    // handler returns, while showStatus below runs at once.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        actionBarHandler.notifyAboutLogoutBySystem(this@BaseActivity)
                    }
                }
                // Runs for every status event, LOG_OUT included.
                actionBarHandler.showStatus(this@BaseActivity)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The result of super is ignored; actionBarHandler alone decides whether the menu is
        // shown.
        return actionBarHandler.onCreateOptionsMenu(menu, this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // super is not called, so every item, the home item included, is handled by
        // actionBarHandler.
        return actionBarHandler.onOptionsItemSelected(item, this)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // Pairs with the register call in onResume, keeping the bus registration balanced across
        // pause and resume.
        eventBus.unregister(eventListener!!);
    }

    override fun onResume() {
        super.onResume()
        eventBus.register(eventListener!!)
        resumed = true
        // The handler is initialised before refreshStatus and the authentication check below read
        // it.
        actionBarHandler.initialze()
        this.refreshStatus()
        // Shows the logout notice directly when the user is not authenticated, without waiting for
        // a LOG_OUT event.
        if (!actionBarHandler.isUserAuthenticated) {
            actionBarHandler.notifyAboutLogoutBySystem(this@BaseActivity)
        }
        setupBuildVersionIdentifier()
    }

    /**
     * Only this overload adds the toolbar wiring. The layout must contain app_bar and back_button,
     * otherwise the lookups return null and the calls below throw.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar);
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // The back button behaves like the system back action.
        findViewById<View>(R.id.back_button)
            .setOnClickListener { view: View -> onBackButtonClicked(this, view) }
    }

    /**
     * Runs on every resume and needs build_version_identifier in the layout; INVISIBLE keeps the
     * banner's space in the layout.
     */
    private fun setupBuildVersionIdentifier() {
        val buildVersionIdentifier = findViewById<ConstraintLayout>(R.id.build_version_identifier)
        if (isBuildVersionVisible) {
            buildVersionIdentifier.visibility = View.VISIBLE
            buildVersionIdentifier.setOnClickListener { view: View -> onBuildVersionClicked(this, view) }
            showBuildVersionText()
            onVersionDisplayed()
        } else {
            buildVersionIdentifier.visibility = View.INVISIBLE
        }
    }

    private fun onBuildVersionClicked(activity: BaseActivity, view: View) {
        activity.showBuildInfo()
    }

    private fun onBackButtonClicked(activity: BaseActivity, view: View) {
        activity.onBackPressed()
    }

    private fun onVersionDisplayed() {
        return
    }

    private fun showBuildVersionText() {
        val buildVersionText = findViewById<TextView>(R.id.build_version_identifier_text)
        buildVersionText.text = environmentAliases["production"]
    }

    // The preference is read, but the build version banner stays hidden in this build.
    private val isBuildVersionVisible: Boolean
        get() = prefs.isPreviewBannerShown && false

    private fun showBuildInfo() {
        val message = "Build Type: " + "public" + " production \n Version: 5.8.18-0-g89cdb0d4b"
        val toast: Toast =
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * supportInvalidateOptionsMenu makes onCreateOptionsMenu run again, so the menu follows the
     * status just shown.
     */
    private fun refreshStatus() {
        actionBarHandler.showStatus(this)
        supportInvalidateOptionsMenu()
    }

    open fun refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * The list is posted as an array, and Otto dispatches by the event's runtime class, so
     * subscribers must take Array<CloudRequest>, not a List.
     */
    fun sendCloudRequests(cloudRequest: List<CloudRequest>) {
        eventBus.post(cloudRequest.toTypedArray())
    }

    fun logoutUser() {
        actionBarHandler.handleLogoutRequestedByUser(this)
    }

}
