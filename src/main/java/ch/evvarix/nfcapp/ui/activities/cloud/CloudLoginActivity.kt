/*
 * Shows an email and password form that signs the user in to the cloud service and reports success
 * to the caller through the activity result. Injected collaborators supply the cloud connector,
 * network readiness and a login handler, which is attached on creation and receives the success,
 * finish and cancel calls. A sign-in tap or the keyboard action checks the email, shows a progress
 * view and launches a coroutine. The coroutine logs in and reads the user on the IO dispatcher,
 * maps the outcome to a LoginResult, then shows an error or finishes on the main thread. Network
 * events from the event bus rebind the sign-in button; the activity registers with the bus in
 * onCreate and unregisters in onDestroy.
 */
package ch.evvarix.nfcapp.ui.activities.cloud

import login.LoginHandler
import com.squareup.otto.Bus as EventBus
import com.squareup.otto.Subscribe
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.device.config.AppInstanceId
import setup.ActivitySetup
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler
import ch.evvarix.nfcapp.cloud.impl.ServiceUnavailableException
import ch.ergon.android.util.LogManager.TagLogger as Logger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dagger.android.AndroidInjection
import header.HeaderHelper
import util.ViewUtils
import java.net.HttpURLConnection
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudLoginActivity : AppCompatActivity() {

    companion object {
        private val logger = Logger(CloudLoginActivity::class.java)

        private val projection = arrayOf(ContactsContract.Data.DATA1, ContactsContract.Data.IS_PRIMARY)

        /**
         * Each of title, subtitle and correlation id is added as an extra only when non-null, so
         * onCreate falls back to its defaults for missing ones; title and subtitle are string
         * resource ids, and the correlation id travels as its string value.
         */
        fun createIntent(context: Activity, title: Int?, subtitle: Int?, correlationId: AppInstanceId?): Intent {
            val intent = Intent(context, CloudLoginActivity::class.java)
            title?.let { intent.putExtra("title", it) }
            subtitle?.let { intent.putExtra("subtitle", it) }
            correlationId?.let { intent.putExtra("correlationId", it.value) }
            return intent
        }
    }

    /**
     * Outcome of one login attempt, computed in startLoginJob on the IO dispatcher and turned into
     * a UI reaction on the main thread.
     */
    enum class LoginResult {
        OK, NOT_OK, CLOUD_NOT_AVAILABLE, TOO_MANY_REQUESTS, ACCOUNT_NOT_ACTIVATED
    }

    @Inject lateinit var cloudConnector: CloudConnectorFactory

    @Inject lateinit var networkStateListener: CloudInitializer

    @Inject lateinit var loginHandler: LoginHandler

    @Inject lateinit var eventBus: EventBus

    @Inject lateinit var backgroundUserSyncScheduler: BackgroundUserSyncScheduler

    @Inject lateinit var logEventHandler: AssistantEventLogEventHandler

    private lateinit var emailLayout: TextInputLayout
    private lateinit var emailView: TextInputEditText
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var passwordView: EditText
    private lateinit var progressView: View
    private lateinit var loginFormView: View
    private lateinit var emailSignInButton: Button
    private lateinit var createAccountButton: Button

    /**
     * Job of the running login coroutine, checked by attemptLogin so a second tap while it is
     * active does nothing; null until the first attempt.
     */
    private var loginJob: Job? = null
    /**
     * Read from the launch intent in onCreate and passed to the cloud login call; stays null when
     * the caller gave none.
     */
    private var correlationId: AppInstanceId? = null

    /**
     * Back goes to the login handler instead of the default finish, so the handler decides how the
     * screen closes; the toolbar back button calls this too.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        loginHandler.cancelLogin(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this) // must be called before "super.onCreate"
        ActivitySetup.prepare(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cloud_login)
        // Missing extras fall back to the plain login title and the handler's default subtitle.
        val title = getString(intent.getIntExtra("title", R.string.login))
        HeaderHelper.applyTextStyle(findViewById(R.id.header_title), title, R.dimen.section_title_text_size, R.dimen.header_title_height)
        val subtitle = getString(intent.getIntExtra("subtitle", loginHandler.defaultSubtitle))
        HeaderHelper.applyTextStyle(findViewById(R.id.header_subtitle), subtitle, R.dimen.param_label_height, R.dimen.header_subtitle_height)

        val correlationIdStr = intent.getStringExtra("correlationId")
        correlationId = correlationIdStr?.let { AppInstanceId.create(it) }

        emailLayout = findViewById(R.id.emailTextInputLayout)
        emailView = findViewById(R.id.email)
        passwordLayout = findViewById(R.id.passwordTextInputLayout)
        passwordView = findViewById(R.id.password)
        // Any editor action on the password field, such as the keyboard's done key, starts a login
        // attempt and is reported as handled.
        passwordView.setOnEditorActionListener { _, _, _ ->
            attemptLogin()
            true
        }

        // Editing the email clears the errors on both fields, because every login failure is shown
        // on the password layout.
        emailView.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                emailLayout.isErrorEnabled = false
                passwordLayout.isErrorEnabled = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        passwordView.addTextChangedListener(
            object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    passwordLayout.isErrorEnabled = false
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
        )

        emailSignInButton = findViewById(R.id.email_sign_in_button)

        // The button is wired from the readiness at start; later changes arrive through onEvent.
        setSignInListener(networkStateListener.isReady())

        loginFormView = findViewById(R.id.login_form)
        progressView = findViewById(R.id.login_progress)
        loginHandler.attach(this)

        // Registration lets onEvent receive NetworkAvailableEvent posts; onDestroy undoes it.
        eventBus.register(this)

        createAccountButton = findViewById(R.id.create_account_button)
        createAccountButton.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://assistant.cloud.example/redirect/create-account")))
        }
    }

    override fun onDestroy() {
        eventBus.unregister(this)
        super.onDestroy()
    }

    /**
     * Only an empty email is rejected locally; an empty password is sent as it is.
     */
    private fun attemptLogin() {
        ViewUtils.hideKeyboard(window.decorView)
        if (loginJob?.isActive == true) { // only 1 login attempt at a time
            return
        }
        emailLayout.isErrorEnabled = false
        passwordLayout.isErrorEnabled = false
        val email = emailView.text.toString()
        val password = passwordView.text.toString()
        // An empty email sets a required-field error and moves focus without starting a job, so
        // loginJob keeps its earlier value.
        if (TextUtils.isEmpty(email)) {
            emailLayout.error = getString(R.string.error_field_required)
            emailView.requestFocus()
        } else {
            showProgress(true)
            loginJob = startLoginJob(email, password)
        }
    }

    private fun startLoginJob(email: String, password: String): Job {
        return lifecycleScope.launch {
            val loginResult = withContext(Dispatchers.IO) {

                val result: LoginResult = try {
                    // When the network is not ready the login call is skipped, yet the user is
                    // still read, so the outcome then rests on whatever user the connector already
                    // returns.
                    if (networkStateListener.isReady()) {
                        //TODO: Find a solution to improve this code
                        cloudConnector.cloudApi?.login(email, password, correlationId)
                    }
                    val userModel = cloudConnector.cloudApi?.user
                    // A null user, including a null cloudApi, counts as NOT_OK; activated must be
                    // exactly true, so a null flag counts as not activated.
                    if (userModel != null) {
                        if (userModel.activated == true) {
                            LoginResult.OK
                        } else {
                            LoginResult.ACCOUNT_NOT_ACTIVATED
                        }
                    } else {
                        LoginResult.NOT_OK
                    }

                } catch (se: ServiceUnavailableException) {
                    LoginResult.CLOUD_NOT_AVAILABLE
                } catch (ce: CloudException) {
                    // 401 and 403 mean wrong credentials and 429 means too many requests; any
                    // other status is sent to analytics and the logger and still shown as NOT_OK.
                    when (ce.statusCode) {
                        HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> LoginResult.NOT_OK
                        429 -> LoginResult.TOO_MANY_REQUESTS
                        else -> {
                            logEventHandler.logEventException(AssistantEventLogEntry.EventId.LOGIN_ERROR, ce)
                            logger.error("The Cloud responded with an error during the login process", ce)
                            LoginResult.NOT_OK
                        }
                    }
                }

                // Side effects run here on IO before the UI reacts: success notifies the handler
                // and restarts user sync, and an account that is not activated is disconnected so
                // no session is kept.
                when (result) {
                    LoginResult.OK -> {
                        loginHandler.onLoginSucceeded(this@CloudLoginActivity)
                        // The signed-in user is synced in the background from now on; logging
                        // out cancels it (BackgroundSyncCloudConnector.clearSession).
                        backgroundUserSyncScheduler.restart()
                    }
                    LoginResult.ACCOUNT_NOT_ACTIVATED -> {
                        cloudConnector.disconnect()
                    }
                    else -> {}
                }
                result
            }

            // Progress is hidden for every outcome before the result is shown.
            showProgress(false)
            when (loginResult) {
                LoginResult.OK -> finishWithResult()
                LoginResult.CLOUD_NOT_AVAILABLE -> showPasswordError(R.string.error_cloud_not_available_title)
                LoginResult.TOO_MANY_REQUESTS -> showPasswordError(R.string.error_too_many_requests)
                LoginResult.ACCOUNT_NOT_ACTIVATED -> showPasswordError(R.string.error_account_not_activated)
                // NOT_OK is split by readiness at this moment: a 401 while online shows the
                // incorrect-password text, while the same result after the network dropped shows
                // the no-network text.
                LoginResult.NOT_OK ->
                    if (networkStateListener.isReady()) {
                        showPasswordError(R.string.error_incorrect_password)
                    } else {
                        showPasswordError(R.string.error_no_network_title)
                    }
            }
        }
    }

    /**
     * The result is set before the login handler's finishLogin runs.
     */
    private fun finishWithResult() {
        setResult(RESULT_OK)
        loginHandler.finishLogin(this)
    }

    /**
     * Every login error, including network and account ones, goes on the password layout, and
     * focus moves there.
     */
    private fun showPasswordError(error: Int) {
        passwordLayout.error = getString(error)
        passwordView.requestFocus()
    }

    /**
     * Each call replaces the click listener, so the latest connectivity state wins; while
     * disconnected a tap only shows the no-network error and checks no input.
     */
    private fun setSignInListener(connected: Boolean) {
        if (connected) {
            emailSignInButton.setOnClickListener { attemptLogin() }
        } else {
            emailSignInButton.setOnClickListener { showPasswordError(R.string.error_no_network_title) }
        }
    }

    @Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent){
        // The bus may post from a background thread, so the rebinding is posted to the main looper
        // before it touches the view.
        Handler(Looper.getMainLooper()).post {
            setSignInListener(networkAvailableEvent.isConnected)
        }
    }

    /**
     * Shows the progress UI and hides the login form, or the reverse.
     */
    private fun showProgress(show: Boolean) {
        // Form and progress view cross-fade over the system short animation time, and each end
        // listener sets the visibility again once its fade completes.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        loginFormView.visibility = if (show) View.GONE else View.VISIBLE
        loginFormView.animate().setDuration(shortAnimTime).alpha((if (show) 0 else 1).toFloat()).setListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    loginFormView.visibility = if (show) View.GONE else View.VISIBLE
                }
            }
        )

        progressView.visibility = if (show) View.VISIBLE else View.GONE
        progressView.animate().setDuration(shortAnimTime).alpha((if (show) 1 else 0).toFloat()).setListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    progressView.visibility = if (show) View.VISIBLE else View.GONE
                }
            }
        )
    }

    /**
     * Returning false means no options menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = false

    /**
     * Every layout set through here must contain app_bar and back_button, since both are looked up
     * and used without checks; the toolbar becomes the action bar without an up arrow.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
    }

    /**
     * Cancels the background user sync that a successful login restarts.
     */
    fun stopUserSync() {
        backgroundUserSyncScheduler.cancel()
    }
}
