package ch.evvarix.nfcapp.ui.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudLogoutManager
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.ReportRepository
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.profile.Unit.UnitCategory
import ch.ergon.android.util.LogManager
import app.core.DebugPermissionChecker
import app.core.Preferences
import app.cloud.store.CloudRequestRepository
import app.gateway.ConverterCallbacks
import app.gateway.ConverterConnectionManager
import app.mp.MpLogin
import app.release.ReleaseCode
import setup.ActivitySetup
import com.google.common.base.Preconditions
import dagger.android.AndroidInjection
import java.util.HashMap
import javax.inject.Inject

class SettingsActivity : AppCompatActivity() {

    @Inject lateinit var advisor: Preferences
    @Inject lateinit var deviceProfileFactory: DeviceProfileFactory
    @Inject lateinit var debugPermissionChecker: DebugPermissionChecker
    @Inject lateinit var settingHandler: ReleaseCodeButtonState
    @Inject lateinit var applicationPreferences: ApplicationPreferences
    @Inject lateinit var reportHandler: ReportRepository
    @Inject lateinit var cloudConnectorFactory: CloudConnectorFactory
    @Inject lateinit var cloudLogoutHandler: CloudLogoutManager
    @Inject lateinit var persistenceFacade: CloudRequestRepository
    @Inject lateinit var clipboard: ClipboardManager
    @Inject lateinit var bluetoothConverterManager: ConverterConnectionManager
    @Inject lateinit var integratedProfiles: ProfileDescriptorSource
    @Inject lateinit var unitTranslationProvider: UnitResourceMapper
    @Inject lateinit var appNameResolver: AppNameResolver

    lateinit var settingsFragment: SettingsFragment

    private var dialog: AlertDialog? = null

    // Release codes as they were when the settings page was loaded
    private lateinit var initialReleaseCodes: Iterable<ReleaseCode>

    companion object {
        private val logger = LogManager.TagLogger(SettingsActivity::class.java)
    }

    /**
     * The back action never calls super. It runs its own exit sequence and always ends in
     * finish(), so a redirect to the scan screen or the spinner is set up before the activity
     * closes.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // If demo mode is on without any device profile selected, disable demo mode.
        if (applicationPreferences.isDemoMode && applicationPreferences.demoModeProfile == null) {
            applicationPreferences.setDemoMode(false)
        }

        val releaseCodesInPreferences : Iterable<ReleaseCode> = advisor.applicationPreferences.releaseCodeList
        // If the release codes changed while this page was open, the caller's view may be stale.
        // In that case a fresh ScanActivity is started, but only when the caller is
        // ConfigurationActivity.
        if (!releaseCodesInPreferences.equals(initialReleaseCodes)) {
            val callerActivity = intent.getStringExtra("callerActivity")
            if (ConfigurationActivity::class.java.getName().equals(callerActivity)) {
                startActivity(ScanActivity.createScanIntent())
            }
        }
        else { // Display a spinner while the user navigates back to the last page
            // When the release codes are unchanged, a non-cancelable transparent spinner covers
            // the screen until this activity stops. onStop cancels it.
            dialog = AlertDialog.Builder(this, R.style.TransparentDialogTheme)
                                .setCancelable(false)
                                .setView(R.layout.indeterminate_circular_progress_bar)
                                .create()
            dialog?.show()
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so every @Inject field is set before the fragment
        // can reach it through the activity.
        AndroidInjection.inject(this)
        ActivitySetup.prepare(this)
        // Passing null keeps saved fragment state from being restored. The replace below is then
        // the only way a SettingsFragment gets attached, and a recreated activity never holds two.
        super.onCreate(null)
        // This snapshot is taken once per creation. onBackPressed compares the current release
        // codes against it.
        initialReleaseCodes = advisor.applicationPreferences.releaseCodeList
        settingsFragment = SettingsFragment()
        supportFragmentManager.beginTransaction().replace(android.R.id.content, settingsFragment).commit()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here closes the back-navigation spinner so it never stays shown after the
        // activity is no longer visible.
        dialog?.cancel()
    }

    class SettingsFragment : PreferenceFragmentCompat(), ConverterCallbacks {

        // Activity properties
        private val settingsActivity by lazy { activity as SettingsActivity }
        /**
         * Each delegate resolves the activity on first use. The first read must therefore happen
         * after the fragment is attached, or the cast of a null activity throws.
         */
        private val advisor by lazy { settingsActivity.advisor }
        private val deviceProfileFactory by lazy { settingsActivity.deviceProfileFactory }
        private val debugPermissionChecker by lazy { settingsActivity.debugPermissionChecker }
        private val settingHandler by lazy { settingsActivity.settingHandler }
        private val applicationPreferences by lazy { settingsActivity.applicationPreferences }
        private val reportHandler by lazy { settingsActivity.reportHandler }
        private val cloudConnectorFactory by lazy { settingsActivity.cloudConnectorFactory }
        private val cloudLogoutHandler by lazy { settingsActivity.cloudLogoutHandler }
        private val persistenceFacade by lazy { settingsActivity.persistenceFacade }
        private val clipboard by lazy { settingsActivity.clipboard }
        private val bluetoothConverterManager by lazy { settingsActivity.bluetoothConverterManager }
        private val integratedProfiles by lazy { settingsActivity.integratedProfiles }
        private val appNameResolver by lazy { settingsActivity.appNameResolver }

        /**
         * These fields stay null until bindPreferenceListeners looks them up. Some of them also
         * keep a preference that has been removed from the screen, so it can be added back later.
         */
        private var debugCategory: PreferenceCategory? = null                   // may be null
        private var accountCategory: PreferenceCategory? = null                 // may be null
        private var settingsCategory: PreferenceCategory? = null                // may be null
        private var customPasswordPreference: Preference? = null                // may be null
        private var demoModeSwitch: CheckBoxPreference? = null                  // may be null
        private var demoModeProfileList: ListPreference? = null                 // may be null
        private var deleteAccountPreference: Preference? = null                 // may be null
        /**
         * Set when file logging was switched on before debug access was granted. The next
         * updateDebugSettings logs the pending requests and then clears it.
         */
        private var logFileEnablePending = false
        /**
         * True while this fragment is registered as the converter connection listener. onPause and
         * a debug-off change use it to unregister exactly once.
         */
        private var debugEnablePending = false

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.settings)

            val screen = preferenceScreen!!
            // This must run first. It fills settingsCategory, debugCategory, the demo mode fields
            // and customPasswordPreference, which the later setup steps and refreshSettings rely
            // on.
            bindPreferenceListeners(screen)
            bindUnitPreferences(screen)

            setupVersionClickListener(screen)
            setupIcpNumber(screen)
            setupContactSection(screen)
            setupPendingRequestsPreference(screen)

            // if debug mode is already enabled, register as converter listener right away
            if (advisor.isDebugEnabled && applicationPreferences.bluetoothConverter != null) {
                // Debug mode that was already on at creation never produces a change event, so the
                // converter listener is registered here directly.
                enableDebugLogging()
            }

            // Any settings change triggers refreshSettings(true). Only a true flag lets
            // updateDebugSettings react to a debug mode switch.
            applicationPreferences.addSettingsListener(settingsChangeListener)
        }

        /**
         * Kept as a single property so that add and remove receive the same function instance. A
         * fresh lambda passed to remove would not match the registered one.
         */
        private val settingsChangeListener: () -> kotlin.Unit = { this.refreshSettings(true) }

        override fun onResume() {
            super.onResume()
            // These removals repeat on every resume. removePreferenceFromSection does nothing once
            // a preference is already gone, so running them again is harmless.
            if (!settingHandler.isCloudCommunicationDebugEnabled) {
                removePreferenceFromSection("ch.evvarix.nfcapp.debug_enable_cloud_communication_debug_features", "ch.evvarix.nfcapp.debugsettings")
            }
            if (!settingHandler.isCloudLoginDebugEnabled) {
                removePreferenceFromSection("ch.evvarix.nfcapp.debug_enable_cloud_login", "ch.evvarix.nfcapp.debugsettings")
            }
            if (!settingHandler.isSuppressCloudConnection) {
                removePreferenceFromSection("ch.evvarix.nfcapp.suppress_cloud_connection", "ch.evvarix.nfcapp.cloud")
            }
            // Hide icp if there is no icp number
            if(appNameResolver.getAppName() == null){
                removePreferenceFromSection("ch.evvarix.nfcapp.icp_number", "ch.evvarix.nfcapp.about")
            }
            // False here means only the visible state is synchronised. No toast, listener
            // registration or profile refresh happens through this call.
            refreshSettings(false)
            if (advisor.isDebugEnabled && applicationPreferences.bluetoothConverter != null && !debugEnablePending) {
                enableDebugLogging()
            }
            setCustomPasswordVisible(advisor.applicationPreferences.isExpertMode)
            setLogOptionEnabled(advisor.applicationPreferences.isFileLoggingEnabled, "ch.evvarix.nfcapp.enable_show_log_on_errors")
            updateLogoutPreference()
            updateDeleteAccountPreference()
        }

        override fun onConverterDisconnected() {
            updateVersionSummary()
        }

        override fun onConverterBatteryLow() {
            updateVersionSummary()
        }

        override fun onPause() {
            super.onPause()
            // Unregisters the converter listener when the fragment leaves the foreground. Only the
            // current flag state decides this, not whether debug mode is on.
            if (debugEnablePending) disableDebugSettings()
        }

        override fun onDestroy() {
            super.onDestroy()
            // Balances the registration in onCreatePreferences so that no callback reaches a
            // destroyed fragment.
            applicationPreferences.removeSettingsListener(settingsChangeListener)
        }

        /**
         * Adds the preference to or removes it from the given group, if there is a preference
         */
        private fun setPreferenceVisible(preferenceGroup: PreferenceGroup, preference: Preference?, visible: Boolean) {
            // A null preference is ignored. The group decides how to handle adding a preference it
            // already holds or removing one it does not.
            preference?.let {
                if (visible) preferenceGroup.addPreference(preference)
                else preferenceGroup.removePreference(preference)
            }
        }

        /**
         * Checks from the report handler how many requests are pending and updates
         * the preference with the correct amount
         * @param requestCode the pending report preference object.
         */
        private fun updatePendingReportSummary (requestCode: Preference) {
            val userLevel = reportHandler.getPendingReportCount(cloudConnectorFactory.getStoredUser())

            // Only a count of exactly 1 uses the singular text. Zero and every other value use the
            // plural text with the number filled in.
            requestCode.title = when (userLevel) {
                                    0 -> getString(R.string.settings_number_pending_report_generation_requests, userLevel)
                                    1 -> getString(R.string.settings_number_pending_report_generation_request)
                                    else -> getString(R.string.settings_number_pending_report_generation_requests, userLevel)
                                }

            // The summary always shows the handler's baseUrl, whatever the count is.
            requestCode.summary = reportHandler.baseUrl
        }

         /**
         * Method to add specific preferences to a given preference section
         * @param preferenceToAdd The preference object to add
         * @param sectionKey The key of the section e.g. "ch.evvarix.nfcapp.settings"
         */
        private fun addPreferenceToSection(preferenceToAdd: Preference, sectionKey: String) {
            // Does nothing when the section is missing or is not a PreferenceCategory.
            preferenceScreen.findPreference<Preference>(sectionKey)?.let { parent ->
                val parentCategory = parent as? PreferenceCategory
                parentCategory?.addPreference(preferenceToAdd)
            }
        }

        /**
         * Update the version summary text within the settings
         */
        private fun updateVersionSummary() {
            val applicationVersionString = buildVersionText()
            // Converter details appear only in debug mode. Outside it the summary holds just the
            // version line.
            val converterInfoString = if (applicationPreferences.isDebugEnabled) buildConverterInfo() else ""
            // The newline is added only when converter info exists, so the summary never ends with
            // an empty line.
            val separator = if (converterInfoString.isEmpty()) "" else "\n"
            val applicationVersionPreference = preferenceScreen?.findPreference<Preference>("ch.evvarix.nfcapp.application_version")
            // For example, "App: 1.2" followed by a newline and "<converter>: v1.0/2.1/7.0" when a
            // converter is connected.
            applicationVersionPreference?.summary = java.lang.String.format("%s%s%s", applicationVersionString, separator, converterInfoString)
        }

        /**
         * Refreshes the debug settings, the version summary and the demo mode visibility
         */
        private fun refreshSettings(becauseOfChange: Boolean) {
            updateDebugSettings(becauseOfChange)
            updateVersionSummary()
            updateDemoModeVisibility()
        }

        /**
         * Set the visibility of the demo mode switch and profile list based on whether there are
         * any demo mode profiles available. The demo mode settings are only displayed, if there
         * are demo mode profiles.
         */
        private fun updateDemoModeVisibility() {
            val demoModeProfilesAvailable = integratedProfiles.getDemoModeProfileDescriptors().isNotEmpty()
            demoModeSwitch?.isChecked = applicationPreferences.isDemoMode
            settingsCategory?.let { setPreferenceVisible(it, demoModeSwitch, demoModeProfilesAvailable) }
            // The profile list is shown only while demo mode is on and at least one demo profile
            // exists. The switch itself needs only the profiles.
            settingsCategory?.let { setPreferenceVisible(it, demoModeProfileList, demoModeProfilesAvailable && applicationPreferences.isDemoMode) }
        }

        /**
         * Enables or disables a given option to log to file in the settings
         */
        private fun setLogOptionEnabled(enabled: Boolean, targetOption: CharSequence) {
            val logShowOption = preferenceScreen.findPreference<Preference>(targetOption) as? CheckBoxPreference
            logShowOption?.let {
                // Disabling also unchecks the option, so a disabled option never stays active.
                // Enabling leaves the checked state unchanged.
                if (!enabled) logShowOption.isChecked = false
                logShowOption.isEnabled = enabled
            }
        }

        /**
         * Only set custom password visible if expert mode is on in the settings screen
         */
        private fun setCustomPasswordVisible(visible: Boolean) {
            settingsCategory?.let { setPreferenceVisible(it, customPasswordPreference, visible) }
        }

        /**
         * When user presses the MP password button, displays a dialog to introduce the password
         */
        private fun showMpPasswordDialog(preference: Preference) {
            var dialog: AlertDialog? = null
            // The view is inflated without a parent. The dialog builder below becomes its
            // container.
            val dialogView = View.inflate(activity?.applicationContext, R.layout.dialog_set_mp_login_pwd, null)
            val mpPasswordTextView = dialogView.findViewById<EditText>(R.id.hexString)

            // The dialog is created only while the fragment is attached to an activity. The !!
            // below relies on that.
            activity?.let {
                val alertDialogBuilder = AlertDialog.Builder(it)
                alertDialogBuilder.setView(dialogView)

                // Input that MpLogin rejects is stored as null and logged, and the dialog is not
                // reopened.
                alertDialogBuilder.setPositiveButton(R.string.settings_mp_password_dialog_set_button) { _, _ ->
                    val mpLogin = try {
                        MpLogin(mpPasswordTextView.text.toString())
                    } catch (e: IllegalArgumentException) {
                        logger.warn("Failed to convert user input to MP login password")
                        null
                    }
                    applicationPreferences.setCustomPassword(mpLogin)
                    activity?.invalidateOptionsMenu()
                    preference.summary = getString(if (mpLogin != null) R.string.settings_mp_login_pwd_pwd_set_summary else R.string.settings_mp_login_pwd_no_pwd_summary)
                }
                alertDialogBuilder.setNegativeButton(R.string.settings_mp_password_dialog_delete_button) { _, _ ->
                    applicationPreferences.clearCustomPassword()
                    preference.summary = getString(R.string.settings_mp_login_pwd_no_pwd_summary)
                }
                alertDialogBuilder.setNeutralButton(R.string.settings_mp_password_dialog_close_button) { dialog, _ ->
                    dialog.cancel()
                }
                dialog = alertDialogBuilder.create()
            }

            dialog?.show()
            // The buttons are read after show(), because an AlertDialog creates them only at that
            // point. Set stays off until the input is valid. Delete is enabled only when a
            // password is stored.
            val passwordDialog = dialog!!
            // Disable dialog buttons at first run
            passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
            passwordDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = applicationPreferences.hasCustomPassword

            // Add listener to control the input restriction
            mpPasswordTextView.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Set is enabled only at exactly 8 characters. A null Editable counts as
                    // invalid.
                    passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = s != null && s.length == 8
                }
            })
        }

        /**
         * Handles the logic to show or hide the option to log out of an account
         */
        private fun updateLogoutPreference() {
            var isConnectedToCloud = cloudConnectorFactory.isConnected()
            // A null accountCategory means the category is still on screen. It is removed only
            // once, and the reference is kept.
            if (!isConnectedToCloud && accountCategory == null) {
                accountCategory = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.account") as? PreferenceCategory
                preferenceScreen.removePreference(accountCategory!!)
            }
            else if (cloudConnectorFactory.isConnected()) {
                accountCategory?.let { preferenceScreen.addPreference(it) }
                val account: CloudUser = cloudConnectorFactory.getLoggedInUser()!!
                preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.logout")?.run {
                    // A missing email or display name becomes an empty string, so the title still
                    // has both slots.
                    title = "${getString(R.string.logout)} (${account.email ?: ""} ${account.displayName ?: ""})" // Add username to the logout option
                }
                // Clearing the reference lets the next disconnected pass find and remove the
                // category again.
                accountCategory = null
            }
        }

        private fun updateDeleteAccountPreference() {
            // The preference is stored before it is removed, and a non-null field means it is off
            // screen. On reconnect it is added back once, and the field is cleared.
            if (!cloudConnectorFactory.isConnected() && deleteAccountPreference == null) {
                deleteAccountPreference = preferenceScreen.findPreference("ch.evvarix.nfcapp.delete_account")
                removePreferenceFromSection("ch.evvarix.nfcapp.delete_account", "ch.evvarix.nfcapp.cloud")
            } else if (cloudConnectorFactory.isConnected()) {
                deleteAccountPreference?.let {
                    addPreferenceToSection(it, "ch.evvarix.nfcapp.cloud")
                    deleteAccountPreference = null
                }
            }
        }

        private fun updateDebugSettings(becauseOfChange: Boolean) {
            val advisorDebugState = applicationPreferences.isDebugEnabled
            // This reads whether the category is on screen before the visibility update below.
            // That is how a change of the debug setting is detected.
            val debugVisible = debugCategory?.let { preferenceScreen?.findPreference<Preference>(it.key) != null } ?: false
            // A change counts only for refreshes started by a settings change. For example, debug
            // enabled in preferences while the category is hidden and the flag is true means it
            // was just switched on.
            val debugSettingChanged = advisorDebugState != debugVisible && becauseOfChange

            // Show / hide debug category in setting page
            preferenceScreen?.let { setPreferenceVisible(it, debugCategory, advisorDebugState) }

            // Debug mode has just been enabled
            if (debugSettingChanged && advisorDebugState) {
                // The converter listener is registered only when a converter is stored.
                if (applicationPreferences.bluetoothConverter != null) {
                    enableDebugLogging()
                }

                // Init the device value info
                if (advisor.applicationPreferences.isDeviceValuesShown) {
                    deviceProfileFactory.loadDeviceProfiles()
                }

                // Information Toast about debug mode
                Toast.makeText(activity?.applicationContext, R.string.debug_mode_enabled, Toast.LENGTH_SHORT).show()
            }

            // Debug mode has been disabled
            if (debugSettingChanged && !advisorDebugState) {
                if (debugEnablePending) disableDebugSettings()
                // Init the device value info
                if (advisor.applicationPreferences.isDeviceValuesShown) {
                    deviceProfileFactory.loadDeviceProfiles()
                }
            }

            // Synchronise the debug mode check box
            (preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.isDebugModeActivated") as? CheckBoxPreference)?.let {
                it.isChecked = advisor.isDebugEnabled
            }

            // Synchronise the enable file logging check box
            (preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.enable_file_logging") as? CheckBoxPreference)?.let {
                it.isChecked = advisor.applicationPreferences.isFileLoggingEnabled
            }

            // Synchronise the enable external profiles check box
            (preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.enable_external_profiles") as? CheckBoxPreference)?.let {
                it.isChecked = advisor.applicationPreferences.isExternalProfilesEnabled
            }

            // Synchronize the show log on errors check box
            (preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.enable_show_log_on_errors") as? CheckBoxPreference)?.let {
                it.isChecked = advisor.applicationPreferences.isShowLogOnErrors
            }

            // Send pending cloud requests to log file
            if (logFileEnablePending && advisor.applicationPreferences.isFileLoggingEnabled) {
                logPendingCloudRequests()
            }

            // The pending flag is cleared on every refresh, whether or not logging happened.
            logFileEnablePending = false
        }

        /**
         * Set up a 5-tap sequence to enable debug mode in the settings
         */
        private fun setupVersionClickListener(screen: PreferenceScreen) {
            val versionPreference = screen.findPreference<Preference>("ch.evvarix.nfcapp.application_version")
            // The count lives in the closure. It does not reset on a timer, only after reaching 5,
            // so any five clicks in this fragment's lifetime enable debug mode.
            var clickCount = 0
            if (versionPreference != null) {
                versionPreference.setOnPreferenceClickListener {
                    // The fifth tap resets the counter. Debug mode is only switched on, never off,
                    // by this listener.
                    if (++clickCount == 5) {
                        clickCount = 0
                        if (!advisor.isDebugEnabled) {
                            applicationPreferences.setDebugMode(true)
                        }
                    }
                    return@setOnPreferenceClickListener true
                }
            }
        }

        /**
         * Create the applications version text
         */
        private fun buildVersionText() = String.format("%s: %s", advisor.appName, advisor.getVersion(""))

        /**
         * Compose the ZIP-BT-NFC connector description for debugging
         */
        private fun buildConverterInfo() : String {
            val connectedPeripheral = bluetoothConverterManager.getConnectedPeripheral()
            if (bluetoothConverterManager.isConnected() && connectedPeripheral != null) {
                val fw = connectedPeripheral.metadata.fwVersion ?: ""
                val blePeripheralApp = connectedPeripheral.metadata.bleAppVersion ?: ""
                val bleSoftdevice = connectedPeripheral.metadata.bleStackVersion ?: ""

                // Missing metadata fields become empty, so the slash layout stays fixed. For
                // example, "v1.0//7.0" when the app version is unknown.
                return String.format("%s: v%s/%s/%s", "ZIP-BT-NFC", fw, blePeripheralApp, bleSoftdevice)
            }

            // Connected but BLE Peripheral is null, lets see if this happens
            if (bluetoothConverterManager.isConnected() && connectedPeripheral == null) {
                logger.debug("Connected to bluetooth converter, but target BLE peripheral is null.")
            }

            return String.format("%s: %s", "ZIP-BT-NFC", getString(R.string.settings_converter_not_connected))
        }

        /**
         * Appends a contact line to the given [summary] if the resource string identified by
         * [stringResourceKey] is not blank. The text will be trimmed already.
         * @return true if the string resource can be appended to the given [summary].
         */
        private fun appendContactLine(summary: StringBuffer, stringResourceKey: Int): Boolean {
            // A hand-written trim. Characters with codes up to and including space are cut from
            // both ends, as String.trim does in Java. For example, "  abc \n" becomes "abc".
            var startIndex = 0
            var endIndex: Int
            val stringResource = getString(stringResourceKey)
            endIndex = stringResource.length - 1
            var startOverEndIndex = false
            // The loop scans forward until the first visible character, then switches to scanning
            // backward from the end until a visible character is hit.
            while (startIndex <= endIndex) {
                val startChar = stringResource[if (startOverEndIndex) endIndex else startIndex]
                val startCharHasNoContent = startChar.toInt() <= ' '.toInt()
                if (startOverEndIndex) {
                    if (startCharHasNoContent) {
                        endIndex--
                    } else {
                        break
                    }
                } else {
                    if (startCharHasNoContent) {
                        startIndex++
                    } else {
                        startOverEndIndex = true
                    }
                }
            }
            // An all-whitespace or empty resource leaves startIndex past endIndex, giving an empty
            // line that is not appended.
            val trimmedContactLine = stringResource.subSequence(startIndex, endIndex + 1).toString()
            if (trimmedContactLine.isNotEmpty()) {
                // Lines are joined with newlines only, so no separator comes before the first
                // line.
                if (summary.isNotEmpty()) {
                    summary.append('\n')
                }
                summary.append(trimmedContactLine)
                return true
            }
            return false
        }

        /**
         * Sets the `OnPreferenceClickListener` on the given component so that:
         *  * If the string resource identified by [R.string.settings_contact_line4_url] is used, it is considered to be an URL.
         *  * If the string resource identified by [R.string.settings_contact_line5_email] is used, it is considered to be an email address.
         *  * If the string resource identified by [R.string.settings_contact_line6_tel] is used, it is considered to be a phone number.
         *
         * The [contactComponent] must support the `OnPreferenceClickListener`, for example an instance
         * of [Preference] or [PreferenceGroup].
         */
        private fun setContactAction(
            contactComponent: Preference,
            hasUrl: Boolean,
            hasEmail: Boolean,
            hasTel: Boolean
        ) {
            var targetIntent: Intent? = null
            // Only one action is set, in the order URL, then email, then phone. The first
            // non-blank of these lines wins.
            if (hasUrl) {
                val url = getString(R.string.settings_contact_line4_url)
                val defaultedUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    "http://$url"
                } else {
                    url
                }
                targetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(defaultedUrl))
            } else if (hasEmail) {
                val to = arrayOf(getString(R.string.settings_contact_line5_email))
                val appName = getString(R.string.app_name)
                val appVersion = advisor.getVersion("Version ")
                targetIntent = Intent(Intent.ACTION_SEND)
                targetIntent.type = "plain/text"
                targetIntent.putExtra(Intent.EXTRA_EMAIL, to)
                targetIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s (%s)", appName, appVersion))
            } else if (hasTel) {
                // The pattern keeps digits, '+' and '|', and drops everything else. For example,
                // "+1 (555) 010" becomes "+1555010".
                val sanitizedPhoneNumber = getString(R.string.settings_contact_line6_tel).replace(
                    "[^0-9|\\+]".toRegex(),
                    ""
                )
                targetIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$sanitizedPhoneNumber"))
            }
            // If none of the three lines is present, no click listener is set.
            targetIntent?.let { intent ->
                contactComponent.setOnPreferenceClickListener {
                    activity?.startActivity(intent)
                    return@setOnPreferenceClickListener true
                }
            }
        }

        /**
         * Composes the multiline contact information string.
         *
         * The actual contact information is taken from separate string resources. To hide one of
         * the contact lines, the string resource can be made to contain an empty string.
         */
        private fun setupContactSection(screen: PreferenceScreen) {
            // The appendContactLine results for the last three lines decide which click action
            // applies.
            val summary = StringBuffer()
            appendContactLine(summary, R.string.settings_contact_line1_anytext)
            appendContactLine(summary, R.string.settings_contact_line2_anytext)
            appendContactLine(summary, R.string.settings_contact_line3_anytext)
            val hasUrl = appendContactLine(summary, R.string.settings_contact_line4_url)
            val hasEmail = appendContactLine(summary, R.string.settings_contact_line5_email)
            val hasTel = appendContactLine(summary, R.string.settings_contact_line6_tel)

            (screen.findPreference<Preference>("ch.evvarix.nfcapp.contact"))?.let { contactPreferences ->
                if (summary.isEmpty()) {
                    // Requires the about section to be a PreferenceCategory. If every contact line
                    // is blank, the contact entry is removed from it.
                    val aboutPreferenceGroup = screen.findPreference<Preference>("ch.evvarix.nfcapp.about") as PreferenceCategory
                    aboutPreferenceGroup.removePreference(contactPreferences)
                } else {
                    contactPreferences.summary = summary
                    setContactAction(contactPreferences, hasUrl, hasEmail, hasTel)
                }
            }
        }

        /**
         *  Setup ICP information at the settings page.
         */
        private fun setupIcpNumber(screen: PreferenceScreen) {
            val icpPreferences = screen.findPreference<Preference>("ch.evvarix.nfcapp.icp_number")
            icpPreferences?.summary = appNameResolver.getAppName()
        }

        /**
         * Set up the number of pending requests and a click listener on the appropriate setting, such that when clicked,
         * the correlation ids from the report handler are placed in the clipboard.
         */
        private fun setupPendingRequestsPreference(screen: PreferenceScreen) {
            val requestCode = screen.findPreference<Preference>("ch.evvarix.nfcapp.number_pending_report_generation_requests")
            // The title is filled once at setup and again on every click, so the count shown stays
            // current.
            requestCode?.let {
                updatePendingReportSummary(requestCode)
                it.setOnPreferenceClickListener { preference ->
                    // Updates the value when the preference opens
                    updatePendingReportSummary(preference)

                    // Adds the correlation ids to the clipboard (only in debug mode)
                    if (applicationPreferences.isDebugEnabled) {
                        // The clipboard is touched only in debug mode, and only when the returned
                        // text is not empty.
                        val ids : CharSequence = reportHandler.apiKey
                        if (ids.isNotEmpty()) {
                            val clip: ClipData = ClipData.newPlainText(requestCode.context.getString(R.string.outbox_correlation_ids), ids)
                            clipboard.setPrimaryClip(clip)
                            Toast.makeText(activity?.applicationContext, R.string.correlation_ids_copied, Toast.LENGTH_SHORT).show()
                        }
                    }
                    return@setOnPreferenceClickListener true
                }
            }
        }

        /**
         * Search for the unit preferences and its unit categories in the UI
         * @param screen Preference screen of the settings activity
         * @return Map of unit preferences and its unit categories
         */
        fun getUnitPreferences(screen: PreferenceScreen): Map<ListPreference, UnitCategory> {
            // This is rebuilt on each call, so bindUnitPreferences and bindPreferenceListeners
            // each read the screen separately.
            val map = HashMap<ListPreference, UnitCategory>()
            val unitsSection = screen.findPreference<Preference>("ch.evvarix.nfcapp.units") as PreferenceCategory
            Preconditions.checkNotNull(unitsSection, "missing unit section in preferences")
            // Iteration runs backward, but the order has no effect because the result is a
            // HashMap.
            for (index in unitsSection.preferenceCount - 1 downTo 0) {
                val preference = unitsSection.getPreference(index)
                // Every child of the units section must be a ListPreference. Any other type throws
                // ClassCastException.
                val unitPreference = preference as ListPreference
                val key = unitPreference.key
                Preconditions.checkNotNull(key, "missing key in unit preference ${index}")
                // Each key must be exactly the name of a UnitCategory constant. Any other key is
                // reported as an IllegalStateException.
                val categoryOrNull = try {
                    UnitCategory.valueOf(key!!)
                } catch (exc: IllegalArgumentException) {
                    throw IllegalStateException(
                        String.format(
                            "illegal key '%s' in unit preference",
                            key
                        )
                    )
                }
                map[unitPreference] = categoryOrNull
            }
            return map
        }

        /**
         * Translates and sets the the current unit in the UI of all unit preferences
         * @param screen Preference screen of the settings activity
         */
        private fun bindUnitPreferences(screen: PreferenceScreen) {
            val preferences = getUnitPreferences(screen)
            for ((k, v) in preferences) {
                updateUnitPreferenceSummary(k, v)
            }
        }

        /**
         * Set the a specific unit category in the UI
         * @param unitPreference The preference in which the unit category preference to be set
         * @param category The unit category which should be set as the value of the preference
         */
        private fun updateUnitPreferenceSummary(unitPreference: ListPreference, category: UnitCategory) {
            val unit = advisor.applicationPreferences.getUnit(category)
            unitPreference.summary = translateUnit(unit)
        }

        /**
         * Translates the unit using the unit translation provider
         * @param unit Unit which should be translated
         * @return Translated unit string
         */
        private fun translateUnit(unit: Unit): String {
            return settingsActivity.unitTranslationProvider.translateToString(unit)
        }

        /**
         * Add the different listener and click logic to the input fields within preferences
         * @param screen The settings preference screen
         */
        private fun bindPreferenceListeners(screen: PreferenceScreen) {
            val preferences = getUnitPreferences(screen)
            for (preference in preferences.keys) {
                // Each new value must be the name of a Unit constant, otherwise valueOf throws.
                // The summary is updated before the value is stored.
                preference.setOnPreferenceChangeListener { _, newValue ->
                    preference.summary = translateUnit(Unit.valueOf(newValue as String))
                    return@setOnPreferenceChangeListener true
                }
            }

            screen.findPreference<Preference>("ch.evvarix.nfcapp.license")?.setOnPreferenceClickListener {
                val intent = Intent(it.context, ShowHtmlActivity::class.java)
                intent.putExtra("rawHtmlResourceId", R.raw.licenses)
                intent.putExtra("baseUrl", "file:///android_asset/")
                activity?.startActivity(intent)
                return@setOnPreferenceClickListener true;
            }
            screen.findPreference<Preference>("ch.evvarix.nfcapp.icp_number")?.setOnPreferenceClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/"))
                activity?.startActivity(intent)
                return@setOnPreferenceClickListener true;
            }
            screen.findPreference<Preference>("ch.evvarix.nfcapp.release_codes")?.setOnPreferenceClickListener {
                val intent = Intent(it.context, ReleaseCodeSettingsActivity::class.java)
                activity?.startActivity(intent)
                return@setOnPreferenceClickListener true;
            }
            // Returning false keeps the checkbox value unchanged. The account settings are hidden
            // only from the callback that runs after a successful logout.
            screen.findPreference<Preference>("ch.evvarix.nfcapp.logout")?.setOnPreferenceChangeListener { _, _ ->
                cloudLogoutHandler.logout(settingsActivity) { hideAccountSettings() } // the parameter is a callback function called after a successful logout

                return@setOnPreferenceChangeListener false
            }
            // Turning the option on without full debug access marks logging as pending and asks
            // for permission. The change is still accepted.
            screen.findPreference<Preference>("ch.evvarix.nfcapp.enable_file_logging")?.setOnPreferenceChangeListener{ _, newValue ->
                if (newValue == true) {
                    if (isDebugAllowed()) {
                        logPendingCloudRequests()
                    } else {
                        logFileEnablePending = true
                        showDebugLogin()
                    }
                }
                setLogOptionEnabled(newValue as Boolean, "ch.evvarix.nfcapp.enable_show_log_on_errors")
                return@setOnPreferenceChangeListener true;
            }
            // Turning logcat logging off also disables show-log-on-errors. Turning it on
            // re-enables only file logging.
            screen.findPreference<Preference>("ch.evvarix.nfcapp.enable_logcat_debug_logging")?.setOnPreferenceChangeListener{ _, newValue ->
                val isTrue = newValue as Boolean
                if (!isTrue) {
                    setLogOptionEnabled(isTrue, "ch.evvarix.nfcapp.enable_show_log_on_errors")
                }
                setLogOptionEnabled(isTrue, "ch.evvarix.nfcapp.enable_file_logging")
                return@setOnPreferenceChangeListener true;
            }

            // Sets the dependent options to match the stored values before the user changes
            // anything.
            setLogOptionEnabled(advisor.applicationPreferences.isLogcatDebugLoggingEnabled, "ch.evvarix.nfcapp.enable_file_logging")
            setLogOptionEnabled(advisor.applicationPreferences.isFileLoggingEnabled, "ch.evvarix.nfcapp.enable_show_log_on_errors")

            screen.findPreference<Preference>("ch.evvarix.nfcapp.enable_nfc_retries")?.setOnPreferenceChangeListener { _, newValue ->
                setLogOptionEnabled(newValue as Boolean, "ch.evvarix.nfcapp.nfc_continue_after_errors")
                return@setOnPreferenceChangeListener true
            }

            setLogOptionEnabled(advisor.applicationPreferences.isAutoRetryEnabled, "ch.evvarix.nfcapp.nfc_continue_after_errors")

            screen.findPreference<Preference>("ch.evvarix.nfcapp.enable_external_profiles")?.setOnPreferenceChangeListener { _, newValue ->
                if (newValue == true) {
                    showDebugLogin()
                }
                return@setOnPreferenceChangeListener true
            }

            screen.findPreference<Preference>("ch.evvarix.nfcapp.show_device_values_in_configuration")?.setOnPreferenceChangeListener { _, _ ->
                deviceProfileFactory.loadDeviceProfiles()
                return@setOnPreferenceChangeListener true
            }

            // Suppressing the cloud connection while connected logs the account out first
            screen.findPreference<Preference>("ch.evvarix.nfcapp.suppress_cloud_connection")?.setOnPreferenceChangeListener { preference, newValue ->
                val requestingSuspension : Boolean = newValue as Boolean && cloudConnectorFactory.isConnected()
                // When connected, the change is first rejected. The box is checked only after
                // logout succeeds. When not connected, the change is accepted at once.
                if (requestingSuspension) cloudLogoutHandler.logout(settingsActivity)  {
                    (preference as CheckBoxPreference).isChecked = true
                    hideAccountSettings()
                } // the parameter is a callback function called after a successful logout
                return@setOnPreferenceChangeListener !requestingSuspension
            }

            // Find the settings category preference, containing the MP login password
            settingsCategory = screen.findPreference<Preference>("ch.evvarix.nfcapp.settings") as? PreferenceCategory

            // Find the MP login password preference
            screen.findPreference<Preference>("ch.evvarix.nfcapp.mp_login_custom_pwd")?.let { preference ->

                if (applicationPreferences.hasCustomPassword) {
                    preference.summary = getString(R.string.settings_mp_login_pwd_pwd_set_summary)
                } else {
                    preference.summary = getString(R.string.settings_mp_login_pwd_no_pwd_summary)
                }

                preference.setOnPreferenceClickListener {
                    showMpPasswordDialog(it)
                    return@setOnPreferenceClickListener true
                }
            }

            // Find the expert mode switch
            screen.findPreference<Preference>("ch.evvarix.nfcapp.expert_mode")?.setOnPreferenceChangeListener { _, newValue ->
                setCustomPasswordVisible(newValue as Boolean)
                return@setOnPreferenceChangeListener true
            }

            // Find the custom password preference
            customPasswordPreference = screen.findPreference("ch.evvarix.nfcapp.mp_login_custom_pwd")

            // The delete_account preference must exist in the layout, or this throws.
            screen.findPreference<Preference>("ch.evvarix.nfcapp.delete_account")!!.let { deletePreference ->
                // Sets the warning text and the action to take if the user accepts it
                deletePreference.setOnPreferenceClickListener {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.delete_account)
                    val userLevel = reportHandler.getPendingReportCount(cloudConnectorFactory.getStoredUser())
                    // The confirmation text depends on the pending count: 0, exactly 1, or any
                    // other number, which is filled into the text.
                    builder.setMessage(when (userLevel) {
                        0 -> getString(R.string.delete_account_confirm_no_reports)
                        1 -> getString(R.string.delete_account_confirm_pending_report_singular)
                        else -> getString(R.string.delete_account_confirm_pending_report, userLevel)
                    })
                    // Logout is started and the browser page is opened in the same step. The
                    // account settings are hidden from the logout callback.
                    builder.setPositiveButton(R.string.yes) { _, _ ->
                        cloudLogoutHandler.logoutAndNotify { hideAccountSettings() }
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://assistant.cloud.example/redirect/delete-account")))
                    }
                    builder.setNegativeButton(R.string.no, null)
                    builder.show()
                    return@setOnPreferenceClickListener true
                }
            }


            demoModeSwitch = screen.findPreference<Preference>("ch.evvarix.nfcapp.demo_mode") as? CheckBoxPreference
            demoModeProfileList = screen.findPreference<Preference>("ch.evvarix.nfcapp.demo_mode_simulated_profile") as? ListPreference
            updateDemoModeVisibility()

            // Setup profile list of demo mode device types
            val demoModeProfiles = integratedProfiles.getDemoModeProfileDescriptors()
                .sortedWith(Comparator { p1, p2 -> compareValues(p1.getName(settingsActivity), p2.getName(settingsActivity)) })
            // Add entry for no-profile-selected
            demoModeProfileList?.entries = listOf(settingsActivity.getString(R.string.settings_demo_mode_no_device))
                .plus(demoModeProfiles.map { it.getName(settingsActivity /* = context */) })
                .toTypedArray()
            // "__none__" comes first to match the no-device entry. The entries and values lists
            // must keep the same order and length, so profile ids line up with the names sorted by
            // display name.
            demoModeProfileList?.entryValues = listOf("__none__")
                .plus(demoModeProfiles.map { it.name })
                .toTypedArray()
            // The summary shows the selected entry's display text, not its stored value.
            demoModeProfileList?.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()

            // Debug settings category, which is only visible when the debug is enabled
            debugCategory = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.debugsettings") as? PreferenceCategory
        }

        /**
         * Registers this fragment as listener of the converter connection while debug mode is on
         */
        private fun enableDebugLogging() {
            // The flag is set together with the registration so that disableDebugSettings knows a
            // listener is active.
            debugEnablePending = true
            bluetoothConverterManager.setConnectionListener(this, true)
        }

        /**
         * Removes the converter connection listener again.
         */
        private fun disableDebugSettings() {
            debugEnablePending = false
            bluetoothConverterManager.resetConnectionListener()
        }

        /**
         * Returns if the debug permission checker grants full access.
         */
        private fun isDebugAllowed() = debugPermissionChecker.hasFullAccess(settingsActivity)

        /**
         * Asks for permissions only when full access is missing. It does not wait for the result.
         */
        private fun showDebugLogin() {
            if (!isDebugAllowed()) {
                debugPermissionChecker.requestDebugPermissions(settingsActivity)
            }
        }

        // is used to hide the delete account preference and the account category
        private fun hideAccountSettings() {
            deleteAccountPreference = deleteAccountPreference ?: preferenceScreen.findPreference("ch.evvarix.nfcapp.delete_account")
            removePreferenceFromSection("ch.evvarix.nfcapp.delete_account", "ch.evvarix.nfcapp.cloud")
            // The category reference is kept after removal. updateLogoutPreference treats a
            // non-null value as already removed.
            accountCategory = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.account") as? PreferenceCategory
            preferenceScreen.removePreference(accountCategory!!)
        }

        /**
         * Send a copy of the pending cloud requests status to debug output
         */
        private fun logPendingCloudRequests() {
            // Nothing is logged when no user is available.
            cloudConnectorFactory.getLoggedInUser()?.let {
                val requests = persistenceFacade.findForUser(it, CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)
                // Uses debugChunked so that a long list is split across several log entries
                // instead of being cut off.
                logger.debugChunked("Pending cloud requests: [" + requests.joinToString(",") + "]")
            }
        }

        /**
         * Removes a preference from the given section
         * @param preferenceKey Key of the preference to remove
         * @param sectionKey Key of the PreferenceCategory containing the preference
         */
        private fun removePreferenceFromSection(preferenceKey: String, sectionKey: String) {
            preferenceScreen.findPreference<Preference>(sectionKey)?.let {
                val preferenceCategory : PreferenceCategory? = it as? PreferenceCategory
                // Returns quietly when the section is not a category or does not contain the key.
                var logtoRemove: Preference = preferenceCategory?.findPreference(preferenceKey) ?: return
                preferenceCategory.removePreference(logtoRemove)
            }
        }
    }
}
