package ch.evvarix.nfcapp.ui.activities

import android.app.Application
import android.content.Context
import android.os.Vibrator
import androidx.preference.PreferenceManager
import app.cloud.store.CloudRequestRepository
import app.cloud.store.UserRepository
import app.core.Preferences
import app.device.command.ProfiledDeviceController
import app.device.command.ProgressEvent
import app.mp.SessionMembersInjector
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.CloudLogoutManager
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger
import ch.evvarix.nfcapp.profile.DemoModeSettings
import com.google.common.util.concurrent.MoreExecutors
import notice.UserNotice
import reusable.text.ReusableTextComponentProvider
import reusable.text.ReusableTextComponentStore
import android.content.ClipboardManager
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.gateway.ActivityLifecycleConnector
import app.gateway.BluetoothPermissionChecker
import app.gateway.ConverterConnectionManager
import app.gateway.GatewayFirmwareUpdater
import app.gateway.NfcDeviceConnection
import app.gateway.TagAccessFactory
import app.mp.DeviceConfigReader
import app.mp.DeviceConnector
import app.mp.IntentTagFactory
import app.mp.MpLoginResolver
import app.mp.MpPropertyAccessor
import app.mp.MpRequestTunnel
import app.mp.NfcConnectionManager
import app.mp.NfcTestDoubles
import app.mp.PropertyEncoder
import app.mp.TagSessionSelector
import app.nfca.SpecialNfcAChannel
import app.nxp.NxpReaderWriter
import app.providers.NfcAChannel
import app.reader.NfcReader
import app.scripting.JavaScriptMetadata
import app.device.config.DeviceConfiguration
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.evvarix.nfcapp.profile.XmlParser
import ch.evvarix.nfcapp.profile.validation.ProfileValidatorFactory
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import com.google.common.io.ByteSource
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector
import desfire.DesfireCardAdapter
import javax.validation.Validation

/**
 * The Application of the screen tests until the app's own component is in the build: it builds the
 * app's parts as the component does and injects each screen through the screen's own injector.
 */
class ScreenTestApp : Application(), HasAndroidInjector {

    val preferences by lazy { ApplicationPreferences(this, bluetoothAdapter, Bus(ThreadEnforcer.ANY), IntegratedProfilesImpl) }
    val bluetoothAdapter by lazy { getSystemService(android.bluetooth.BluetoothManager::class.java).adapter }

    val profiles by lazy {
        val loader = object : ProfileFileLoader {
            override fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource =
                object : ByteSource() { override fun openStream() = assets.open("profiles/$fileName") }
            override fun getUri2(fileName: String, source: DeviceProfile.ProfileSource): Uri =
                Uri.parse("file:///android_asset/profiles/$fileName")
        }
        val registry = UiProfileImportRegistry(UnitResourceMapper(this))
        val validator = ProfileValidatorFactory.newInstance(ProfilePropertyNames(),
            Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory(), this,
            object : JavaScriptMetadata {
                override val propertyNames = emptyList<String>()
                override fun getMetadataValues(configuration: DeviceConfiguration) = emptyMap<String, Any>()
            }, registry, loader)
        DeviceProfileFactory(loader, IntegratedProfilesImpl, XmlParser(), registry, validator)
    }

    val nfcSession by lazy {
        val tunnel = MpRequestTunnel()
        val selector = TagSessionSelector(NfcReader(tunnel), NfcAChannel(tunnel), SpecialNfcAChannel(tunnel),
            NfcDeviceConnection(TagAccessFactory(NxpReaderWriter())), DesfireCardAdapter(tunnel))
        val settings = preferences
        val connector = DeviceConnector(selector, MpPropertyAccessor(PropertyEncoder(),
            MpLoginResolver(NfcTestDoubles.releaseCodes, settings), settings), settings)
        NfcConnectionManager(IntentTagFactory(), object : AssistantEventLogEventHandler {}, selector,
            DeviceConfigReader(connector, ConfigurationFactory(this, profiles), NfcTestDoubles.noTunnelMemory), settings)
    }

    val converterManager by lazy {
        ConverterConnectionManager(nfcSession, BLECentralControllerImpl.getInstance(), bluetoothAdapter,
            GatewayFirmwareUpdater(resources), Handler(Looper.getMainLooper()))
    }
    val permissionChecker by lazy {
        BluetoothPermissionChecker(this, getSystemService(LocationManager::class.java), bluetoothAdapter)
    }
    val lifecycleConnector by lazy { ActivityLifecycleConnector(preferences, permissionChecker, converterManager) }

    /** The scan screen's configuration listener; these tests read no device. */
    private val noConfigurationListener = object : app.device.config.ConfigurationListener {
        override fun onConfigurationChanged(configuration: DeviceConfiguration) {}
    }

    override fun androidInjector() = AndroidInjector<Any> { instance ->
        when (instance) {
            is ConnectionSettingsActivity -> {
                ConnectionSettingsInjector.injectPreferences(instance, preferences)
                ConnectionSettingsInjector.injectConnectionManager(instance, converterManager)
                ConnectionSettingsInjector.injectSettingsStore(instance, permissionChecker)
                ConnectionSettingsInjector.injectConnectionListener(instance, lifecycleConnector)
                ConnectionSettingsInjector.injectHandler(instance, Handler(Looper.getMainLooper()))
            }
            is ReleaseCodeSettingsActivity -> {
                ReleaseCodeSettingsActivityInjector.injectAdapter(instance, ReleaseCodeListAdapterFactory.create(LayoutInflater.from(instance)))
                ReleaseCodeSettingsActivityInjector.injectPreferences(instance, preferences)
                ReleaseCodeSettingsActivityInjector.injectInputMethodManager(instance, getSystemService(InputMethodManager::class.java))
                ReleaseCodeSettingsActivityInjector.injectClipboardManager(instance, getSystemService(ClipboardManager::class.java))
            }
            is StartUpActivity -> {
                StartUpActivityInjector.injectProfileFactory(instance, profiles)
                StartUpActivityInjector.injectPreferences(instance, preferences)
            }
            is ScanActivity -> {
                val connector = CloudConnectorFactory()
                val logout = CloudLogoutManager(CloudRequestRepository(CloudRequestEventLogger(object : AssistantEventLogEventHandler {})),
                    UserRepository(), connector, preferences, ReusableTextComponentProvider(ReusableTextComponentStore(this)))
                val notReady = object : CloudInitializer {
                    override fun initialize(context: Context) {}
                    override fun isReady() = false
                }
                SettingsActivityInjector.injectHandler(instance, ActionBarHandlerImpl(connector, logout))
                SettingsActivityInjector.injectListener(instance, Bus(ThreadEnforcer.ANY))
                SettingsActivityInjector.injectPreferences(instance, preferences)
                SessionMembersInjector.injectPrimary(instance, Preferences(this, preferences))
                SessionMembersInjector.injectSecondary(instance, nfcSession)
                val vibrator = getSystemService(Vibrator::class.java)
                DeviceActivityInjector.injectService1(instance, lifecycleConnector)
                DeviceActivityInjector.injectService2(instance, converterManager)
                DeviceActivityInjector.injectService3(instance, ConverterFirmwareUpdater(instance, converterManager, MoreExecutors.newDirectExecutorService()))
                DeviceActivityInjector.injectService4(instance, permissionChecker)
                DeviceActivityInjector.injectService5(instance, CloudStateUiHandler(connector, preferences, notReady))
                DeviceActivityInjector.injectService6(instance, UserNotice(null, PreferenceManager.getDefaultSharedPreferences(this)))
                DeviceActivityInjector.injectService7(instance, ProgressEvent(vibrator))
                DeviceActivityInjector.injectProfileFactory(instance, profiles)
                DeviceActivityInjector.injectVibrator(instance, vibrator)
                ScanActivityInjector.injectConfigurationFactory(instance, ConfigurationFactory(this, profiles))
                ScanActivityInjector.injectProfileService(instance, DemoModeSettings())
                ScanActivityInjector.injectService(instance, noConfigurationListener)
                ScanActivityInjector.injectService2(instance, ProfiledDeviceController(profiles, nfcSession, noConfigurationListener,
                    MoreExecutors.newDirectExecutorService(), Handler(Looper.getMainLooper())::post, MoreExecutors.directExecutor()))
            }
        }
    }
}
