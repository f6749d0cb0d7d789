/*
 * Keeps the app's settings in the default SharedPreferences and exposes them as typed properties
 * for the NFC, unit, profile and preference interfaces. Most getters read the preferences fresh on
 * each access. Many debug features are ANDed with isDebugEnabled, so turning debug mode off hides
 * them without erasing their stored flags. The constructor subscribes to the event bus to track
 * login state and installs a listener that keeps demo and debug mode mutually exclusive. Writes go
 * through apply(), which updates the in-memory values at once and saves to disk in the background.
 */
package ch.evvarix.nfcapp.application

import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import app.release.ReleaseCode
import status.WriteStatus
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import androidx.preference.PreferenceManager
import annotations.AnalyticsEvent
import app.gateway.PeripheralInfo
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudPlaceholder
import ch.evvarix.nfcapp.profile.DemoModeProfileDescriptor
import ch.evvarix.nfcapp.profile.PreferenceSource
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource
import ch.evvarix.nfcapp.profile.ProfileSettings
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.profile.Unit.UnitCategory
import ch.evvarix.nfcapp.profile.UnitCategoryHandler
import ch.evvarix.nfcapp.ui.activities.ScreenMarker
import ch.evvarix.nfcapp.ui.activities.StatusItem
import com.google.common.collect.ImmutableMap
import com.google.common.collect.Lists
import app.connection.NfcSettings
import app.mp.MpLogin

open class ApplicationPreferences(
    private val context: Context,
    bluetoothAdapter: BluetoothAdapter?,
    eventBus: Bus,
    private val integratedProfiles: ProfileDescriptorSource
) : NfcSettings, UnitCategoryHandler, ProfileSettings, PreferenceSource {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Maps each caller's lambda to the wrapper registered with SharedPreferences, so
     * removeSettingsListener can unregister that same wrapper; holding it here also keeps it
     * alive, since SharedPreferences does not keep strong references to listeners.
     */
    private var listeners: MutableMap<() -> kotlin.Unit, SharedPreferences.OnSharedPreferenceChangeListener> = HashMap()

    val blankValue = ""

    /**
     * Only these keys are counted by hasAnyDebugFlagEnabled and cleared by resetDebugFlags; other
     * debug flags such as logcat logging or readback are untouched.
     */
    private val debugFlagKeys = listOf(ENABLE_FILE_LOGGING, ENABLE_EXTERNAL_PROFILES, ENABLE_SHOW_LOG_ON_ERRORS)

    val directoryUri: Uri?
        get() {
            val pref = prefs.getString(PREF_MP_DIRECTORY, null)
            // The Uri is stored as its string form by setDirectoryUri.
            return if (pref != null) Uri.parse(pref) else null
        }

    /**
     * External profiles are read from the root of the storage folder the user granted.
     */
    override val profileFolderUri: Uri? get() = directoryUri

    override val profileDirectoryName: String get() = ""

    /**
     * Outside debug mode retries are always on; in debug mode the stored flag decides, defaulting
     * to true.
     */
    override val isAutoRetryEnabled: Boolean
        get() = if (isDebugEnabled) prefs.getBoolean(ENABLE_AUTO_RETRY, true) else true

    override val isDemoMode: Boolean
        get() = prefs.getBoolean(DEMO_MODE, false)

    override val bluetoothConverter: PeripheralInfo?
        get() {
            val address = prefs.getString(PREF_CONVERTER_ADDRESS, null)
            val name = prefs.getString(PREF_CONVERTER_NAME, null)
            // A converter exists only when an address is stored; its name may still be null.
            return if (address != null) PeripheralInfo(address, name) else null
        }

    /**
     * Returns true if user has ever logged in.
     */
    private val hasLoggedInOnce: Boolean get() = prefs.getBoolean(PREF_USER_LOGGED_IN_AT_LEAST_ONCE_TIME, false)

    /**
     * Returns true if cloud connection is suppressed.
     */
    val isCloudConnectionSuppressed: Boolean get() = prefs.getBoolean(SUPPRESS_CLOUD_CONNECTION, false)

    val isFileLoggingEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(ENABLE_FILE_LOGGING, false)

    val isLogcatDebugLoggingEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(ENABLE_LOGCAT_DEBUG_LOGGING, false)

    val isDeviceValuesShown: Boolean
        get() = isDebugEnabled && prefs.getBoolean(SHOW_DEVICE_VALUES_IN_CONFIGURATION, false)

    val isReadbackAllEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(ENABLE_READBACK_ALL, false)

    /**
     * Needs file logging, which itself needs debug mode, so three stored flags must all be true.
     */
    val isShowLogOnErrors: Boolean
        get() = isFileLoggingEnabled && prefs.getBoolean(ENABLE_SHOW_LOG_ON_ERRORS, false)

    override val tunnelSettings: MpLogin?
        get() {
            val pwd = prefs.getString(TUNNEL_CUSTOM_PWD, null)
            // The stored string is the hexString written by setCustomPassword.
            return if (pwd != null) MpLogin(pwd) else null
        }

    val hasCustomPassword: Boolean get() = tunnelSettings != null

    /**
     * Checking power requires both hardware support and a stored converter.
     */
    override val isPowerCheckEnabled: Boolean
        get() = isBluetoothConverterSupported && bluetoothConverter != null

    override val isContinueAfterErrorsEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(NFC_CONTINUE_AFTER_ERRORS, false)

    /**
     * Returns true if a bluetooth adapter is present, bluetooth converter support is enabled
     * and the device supports bluetooth LE.
     */
    val isBluetoothConverterSupported: Boolean = bluetoothAdapter != null
            && context.resources.getBoolean(R.bool.enable_bluetooth_converter_support)
            && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    override val demoModeProfile: DemoModeProfileDescriptor?
        get() {
            val list = integratedProfiles.getDemoModeProfileDescriptors()
            // The stored value may be a profile name, the "__none__" marker written by
            // setDemoModeProfile, or null if it was never set.
            return getDemoModeProfileDescriptor(list, prefs.getString(DEMO_MODE_SIMULATED_PROFILE, null))
        }

    /**
     * Held in a field so the registered listener stays strongly referenced for this object's
     * lifetime.
     */
    private val prefsListener: SharedPreferences.OnSharedPreferenceChangeListener

    override val isDebugEnabled: Boolean
        get() = prefs.getBoolean(DEBUG_MODE_ACTIVATED, false)

    val isExpertMode: Boolean
        get() = prefs.getBoolean(PREF_EXPERT_MODE, false)

    override val isExternalProfilesEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(ENABLE_EXTERNAL_PROFILES, false)

    /**
     * Once debug mode is on, simulation defaults to enabled until the flag is explicitly stored as
     * false.
     */
    val isDebugSimulationEnabled: Boolean
        get() = isDebugEnabled && prefs.getBoolean(DEBUG_ENABLE_SIMULATION, true)

    /**
     * A UI test or demo mode turns simulation on even when debug mode is off.
     */
    val isSimulatedOrDemo: Boolean
        get() = isDemoMode || isDebugSimulationEnabled || isUiTestActive

    val isLoggedOutBySystem: Boolean
        get() = prefs.getBoolean(LOGGED_OUT_BY_SYSTEM, false)

    val isUiTestActive: Boolean
        get() = prefs.getBoolean(UI_TEST_ACTIVE, false)

    val releaseCodeList: List<ReleaseCode>
        get() = Lists.newArrayList(releaseCodes)

    /**
     * Parses every stored text with FROM_TEXT into a new mutable set on each access, so callers
     * that change it must save it back.
     */
    private val releaseCodes get() = this.releaseCodeTexts!!.map { ReleaseCode.FROM_TEXT.apply(it)!! }.toMutableSet()

    /**
     * Since && binds tighter than ||, login is enabled when the connection is not suppressed and
     * either the user logged in before, or debug mode and the debug cloud-login flag are both on.
     */
    val isCloudLoginEnabled: Boolean
        get() = !isCloudConnectionSuppressed &&
                (hasLoggedInOnce ||
                        isDebugEnabled
                        && prefs.getBoolean(DEBUG_ENABLE_CLOUD_LOGIN, false))

    val hasAnyDebugFlagEnabled: Boolean get() = debugFlagKeys.map { prefs.getBoolean(it, false) }.any { it }

    val isPreviewBannerShown: Boolean
        get() = prefs.getBoolean(SHOW_PREVIEW_BANNER, true)

    /**
     * Open so subclasses can supply the codes; by default it falls back to an empty set when
     * nothing is stored.
     */
    open val releaseCodeTexts: Set<String>? get() = prefs.getStringSet(PREF_RELEASE_CODES, LinkedHashSet())

    val isNfcCheckDisabled: Boolean
        get() = prefs.getBoolean(DISABLE_NFC_CHECK, false)

    init {
        // Otto calls the @Subscribe method by event type; a CloudPlaceholder event records a first
        // login and clears the logged-out-by-system flag.
        eventBus.register(object {
            @Subscribe
            fun onEvent(event: CloudPlaceholder) {
                prefs.edit().putBoolean(PREF_USER_LOGGED_IN_AT_LEAST_ONCE_TIME, true).apply()
                setLoggedOutBySystem(false)
            }
        })
        eventBus.register(object : ScreenMarker {
            @Subscribe
            fun onEvent(event: StatusItem) {
                // Only a StatusItem carrying LOG_OUT marks the logout as system-initiated; other
                // statuses are ignored.
                if (event.status === WriteStatus.LOG_OUT) {
                    setLoggedOutBySystem(true)
                }
            }
        })
        // Demo mode and debug mode exclude each other: switching one of them turns the other off
        prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (isDemoMode && isDebugEnabled && key != null) {
                when (key) {
                    DEBUG_MODE_ACTIVATED -> setDemoMode(false)
                    DEMO_MODE -> setDebugMode(false)
                }
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    }

    @AnalyticsEvent
    fun setDebugOptions(settings: Map<String, Boolean>) {
        // Each key is written and applied in its own edit, so the values are not saved as one
        // batch.
        settings.forEach { (key, value) -> prefs.edit().putBoolean(key, value).apply() }
    }

    fun getUnitMap(): ImmutableMap<UnitCategory, Unit> {
        // Builds one entry per UnitCategory, each resolved through getUnit and its fallback.
        return ImmutableMap.copyOf(UnitCategory.values().map { it to getUnit(it) }.toMap())
    }

    open fun setCustomPassword(pwd: MpLogin?) {
        // A null login writes a null string, which removes the key, so tunnelSettings then returns
        // null.
        prefs.edit().putString(TUNNEL_CUSTOM_PWD, pwd?.hexString).apply()
    }

    fun clearCustomPassword() {
        prefs.edit().putString(TUNNEL_CUSTOM_PWD, null).apply()
    }

    open fun setBluetoothConverter(converter: PeripheralInfo?) {
        // Address and name are written together; a null converter clears both, and
        // bluetoothConverter becomes null.
        prefs.edit()
            .putString(PREF_CONVERTER_ADDRESS, converter?.address)
            .putString(PREF_CONVERTER_NAME, converter?.name)
            .apply()
    }

    /**
     * Marks a UI test as active, which enables the simulation without debug mode.
     */
    @AnalyticsEvent
    fun setUiTestActive(value: Boolean) {
        prefs.edit().putBoolean(UI_TEST_ACTIVE, value).apply()
    }

    @AnalyticsEvent
    fun setExpertModeEnabled(expertMode: Boolean) {
        prefs.edit().putBoolean(PREF_EXPERT_MODE, expertMode).apply()
    }

    fun setFlag(prefKey: String, status: Boolean) {
        prefs.edit().putBoolean(prefKey, status).apply()
    }

    fun getFlag(prefKey: String): Boolean {
        return prefs.getBoolean(prefKey, false)
    }

    /**
     * Writes false instead of removing the keys, so the getters' defaults no longer apply
     * afterwards.
     */
    fun resetDebugFlags() {
        this.debugFlagKeys.forEach {
            prefs.edit().putBoolean(it, false).apply()
        }
    }

    open fun setDirectoryUri(uri: Uri?) {
        prefs.edit().putString(PREF_MP_DIRECTORY, uri?.toString()).apply()
    }

    open fun setReleaseCodeTexts(codeTexts: Set<String>) {
        prefs.edit().putStringSet(PREF_RELEASE_CODES, codeTexts).apply()
    }

    open fun setDemoMode(demoMode: Boolean) {
        prefs.edit().putBoolean(DEMO_MODE, demoMode).apply()
    }

    open fun setDebugMode(debugModeActivated: Boolean) {
        prefs.edit().putBoolean(DEBUG_MODE_ACTIVATED, debugModeActivated).apply()
    }

    override fun setDemoModeProfile(profile: DemoModeProfileDescriptor?) {
        // A cleared profile is stored as "__none__" rather than removed, so it stays distinct from
        // a key that was never set.
        prefs.edit().putString(DEMO_MODE_SIMULATED_PROFILE, profile?.name ?: "__none__").apply()
    }

    fun addSettingsListener(listener: () -> kotlin.Unit) {
        val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> listener() }
        // putIfAbsent returns null only when the lambda is new; adding the same lambda again
        // discards the fresh wrapper, so each lambda is registered at most once.
        if (listeners.putIfAbsent(listener, prefListener) == null) {
            prefs.registerOnSharedPreferenceChangeListener(prefListener)
        }
    }

    fun removeSettingsListener(listener: () -> kotlin.Unit) {
        val prefListener = listeners.remove(listener)
        if (prefListener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefListener)
        }
    }

    override fun getUnit(unitCategory: UnitCategory): Unit {
        val key = unitCategory.name
        return try {
            // A stored string that is not a Unit constant name makes valueOf throw
            // IllegalArgumentException, which falls back to the category's first base unit.
            val unit = prefs.getString(key, blankValue)
            Unit.valueOf(unit!!)
        } catch (e: IllegalArgumentException) {
            unitCategory.baseUnits.first()
        }
    }

    fun addReleaseCode(releaseCode: ReleaseCode) {
        val codes = this.releaseCodes
        // Adds to a fresh copy and then rewrites the whole set; adding a code that is already
        // present leaves it unchanged.
        codes.add(releaseCode)
        saveReleaseCodes(codes)
    }

    fun removeReleaseCode(releaseCode: ReleaseCode) {
        val codes = this.releaseCodes
        codes.remove(releaseCode)
        saveReleaseCodes(codes)
    }

    private fun saveReleaseCodes(codes: Set<ReleaseCode>) {
        // Each code is converted back with TO_TEXT, and the result replaces the stored set through
        // setReleaseCodeTexts.
        setReleaseCodeTexts(codes.map { ReleaseCode.TO_TEXT.apply(it)!! }.toSet())
    }

    fun setLoggedOutBySystem(loggedOutBySystem: Boolean) {
        prefs.edit().putBoolean(LOGGED_OUT_BY_SYSTEM, loggedOutBySystem).apply()
    }

    @AnalyticsEvent
    fun setDisableNfcCheck(disableNfcCheck: Boolean) {
        prefs.edit().putBoolean(DISABLE_NFC_CHECK, disableNfcCheck).apply()
    }

    /**
     * Verification follows the auto-retry setting, so it is always on outside debug mode.
     */
    override val isVerifyEnabled: Boolean
        get() = isAutoRetryEnabled

    companion object {
        private const val ENABLE_FILE_LOGGING = "ch.evvarix.nfcapp.enable_file_logging"
        private const val ENABLE_EXTERNAL_PROFILES = "ch.evvarix.nfcapp.enable_external_profiles"
        private const val ENABLE_SHOW_LOG_ON_ERRORS = "ch.evvarix.nfcapp.enable_show_log_on_errors"
        internal const val PREF_MP_DIRECTORY = "ch.evvarix.nfcapp.evvarixDirectoryUri"
        private const val ENABLE_AUTO_RETRY = "ch.evvarix.nfcapp.enable_nfc_retries"
        private const val DEMO_MODE = "ch.evvarix.nfcapp.demo_mode"
        private const val PREF_CONVERTER_ADDRESS = "ch.evvarix.nfcapp.bluetooth_converter.address"
        private const val PREF_CONVERTER_NAME = "ch.evvarix.nfcapp.bluetooth_converter.name"
        private const val PREF_USER_LOGGED_IN_AT_LEAST_ONCE_TIME = "ch.evvarix.nfcapp.user_logged_in_at_least_once"
        private const val SUPPRESS_CLOUD_CONNECTION = "ch.evvarix.nfcapp.suppress_cloud_connection"
        private const val ENABLE_LOGCAT_DEBUG_LOGGING = "ch.evvarix.nfcapp.enable_logcat_debug_logging"
        private const val SHOW_DEVICE_VALUES_IN_CONFIGURATION = "ch.evvarix.nfcapp.show_device_values_in_configuration"
        private const val ENABLE_READBACK_ALL = "ch.evvarix.nfcapp.enable_readback_all"
        private const val TUNNEL_CUSTOM_PWD = "ch.evvarix.nfcapp.mp_login_custom_pwd"
        private const val NFC_CONTINUE_AFTER_ERRORS = "ch.evvarix.nfcapp.nfc_continue_after_errors"
        private const val DEMO_MODE_SIMULATED_PROFILE = "ch.evvarix.nfcapp.demo_mode_simulated_profile"
        private const val DEBUG_MODE_ACTIVATED = "ch.evvarix.nfcapp.isDebugModeActivated"
        private const val PREF_EXPERT_MODE = "ch.evvarix.nfcapp.expert_mode"
        private const val DEBUG_ENABLE_SIMULATION = "ch.evvarix.nfcapp.debug_enable_simulation"
        private const val LOGGED_OUT_BY_SYSTEM = "ch.evvarix.nfcapp.logged_out_by_system"
        private const val UI_TEST_ACTIVE = "ch.evvarix.nfcapp.ui_test_active"
        private const val DEBUG_ENABLE_CLOUD_LOGIN = "ch.evvarix.nfcapp.debug_enable_cloud_login"
        private const val SHOW_PREVIEW_BANNER = "ch.evvarix.nfcapp.show_preview_banner"
        private const val PREF_RELEASE_CODES = "ch.evvarix.nfcapp.release_codes"
        private const val DISABLE_NFC_CHECK = "ch.evvarix.nfcapp.disable_nfc_check"
    }
}
