/*
 * Declares how the app's shared objects are obtained: Android system services looked up on the
 * application Context, interface bindings that return their argument unchanged, and objects built
 * from other provided objects. The Factory classes in this package call these methods through
 * their static provideInstance methods. They pull each argument from a javax.inject Provider, and
 * most of them reject a null result. The cloud objects chain through the module:
 * CloudConnectorFactory feeds CloudUploader, which is bound as CloudHandler and passed into
 * CloudRequestPolicyImpl, and the ReportService from provideReportService is passed into
 * CloudReportService. The module has no fields, so whether consumers share an object depends on
 * how the calling graph caches it.
 */
package app.di2;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;

import app.connection.NfcDeviceSession;
import app.connection.NfcSettings;
import app.cloud.store.CloudRequestRepository;
import app.core.DebugPermissionChecker;
import app.device.command.CyclicConfigurationUpdater;
import app.device.config.ConfigurationListener;
import app.device.config.ConfigurationUi;
import app.display.DisplayValueApplier;
import app.report.CloudReportService;
import app.scripting.CloudUserMetadata;
import app.scripting.DefaultJavaScriptMetadata;
import app.scripting.JavaScriptExecutor;
import app.scripting.JavaScriptMetadata;
import app.release.DefaultReleaseCodeRegistry;
import app.release.ReleaseCodeRegistry;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import androidx.work.WorkManager;
import components.ComponentHolder;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerImpl;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudInitializer;
import ch.evvarix.nfcapp.cloud.CloudHandler;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.CloudRequestPolicy;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.ReportRepository;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudFunctionGuard;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.cloud.impl.CloudServiceImpl;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleMapper;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestPolicyImpl;
import ch.evvarix.nfcapp.cloud.impl.NetworkConnectivityMonitor;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl;
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource;
import ch.evvarix.nfcapp.profile.ProfileFileLoader;
import ch.evvarix.nfcapp.profile.ProfilePropertyNames;
import ch.evvarix.nfcapp.profile.ProfileModificationTracker;
import ch.evvarix.nfcapp.profile.ProfileSettings;
import ch.evvarix.nfcapp.profile.ProfileSourceProvider;
import ch.evvarix.nfcapp.profile.PreferenceSource;
import ch.evvarix.nfcapp.profile.UnitCategoryHandler;
import ch.evvarix.nfcapp.profile.UnitConverter;
import ch.evvarix.nfcapp.profile.UnitConverterImpl;
import ch.evvarix.nfcapp.profile.XmlParser;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;
import ch.evvarix.nfcapp.ui.activities.CloudStateUiHandler;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProvider;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl;
import ch.ergon.android.util.saf.SafTools;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.validation.Validation;
import javax.validation.ValidatorFactory;

public class AppModule {

    /**
     * Returns the Application itself. Wherever Context is supplied by this method, the
     * system-service lookups and the getSharedPreferences call below run against the application
     * context, which lives as long as the process.
     */
    Context provideContext(Application application) {
        return application;
    }

    @SuppressWarnings("unchecked")
    private <T> T systemService(Context context, String name) {
        return (T)context.getSystemService(name);
    }

    InputMethodManager provideInputMethodManager(Context appContext) {
        return systemService(appContext, Context.INPUT_METHOD_SERVICE);
    }

    public ConnectivityManager provideConnectivityManager(Context appContext) {
        return systemService(appContext, Context.CONNECTIVITY_SERVICE);
    }

    LocationManager provideLocationManager(Context context) {
        return systemService(context, Context.LOCATION_SERVICE);
    }

    BluetoothAdapter provideBluetoothAdapter() {
        // getDefaultAdapter returns null on a device without Bluetooth. BluetoothAdapterFactory
        // forwards that null without a check, so ApplicationPreferences can be built with a null
        // adapter.
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Hands out the instance returned by WorkManager.getInstance rather than constructing a new
     * one.
     */
    WorkManager provideWorkManager(Context appContext) {
        // WorkManager.getInstance throws IllegalStateException if WorkManager has not been
        // initialized in the process, so in that case this provider throws rather than returning
        // null.
        return WorkManager.getInstance(appContext);
    }

    /**
     * This method and the other bind methods below return their argument unchanged. The parameter
     * type alone decides which implementation answers for the interface, and nothing is wrapped or
     * copied.
     */
    ProfileFileLoader bindProfileFileLoader(ProfileSourceProvider profileSourceProvider) {
        return profileSourceProvider;
    }

    HealthStatusProvider bindHealthStatusProvider(HealthStatusProviderImpl statusProviderImpl) {
        return statusProviderImpl;
    }


    /**
     * A new NetworkConnectivityMonitor is built on each call around the given ConnectivityManager
     * and Bus. It shares a bus with ApplicationPreferences, CloudServiceImpl or CloudReportService
     * only if the same Bus instance is handed to each of them.
     */
    CloudInitializer provideCloudNetworkMonitor(ConnectivityManager connectivityManager, Bus bus) {
        return new NetworkConnectivityMonitor(connectivityManager, bus);
    }

    ReleaseCodeRegistry bindReleaseCodeRegistry(DefaultReleaseCodeRegistry defaultReleaseCodeRegistry) {
        return defaultReleaseCodeRegistry;
    }

    ReportRepository bindReportRepository(CloudReportService service) {
        return service;
    }

    PreferenceSource bindPreferenceSource(ApplicationPreferences applicationPreferences) {
        // ApplicationPreferences answers for four interfaces here and in the next three methods:
        // PreferenceSource, NfcSettings, ProfileSettings and UnitCategoryHandler.
        // provideApplicationPreferences builds a new object on each call, so the four views read
        // the same settings object only if the graph caches it.
        return applicationPreferences;
    }

    NfcSettings bindNfcSettings(ApplicationPreferences applicationPreferences) {
        return applicationPreferences;
    }

    ProfileSettings bindProfileSettings(ApplicationPreferences applicationPreferences) {
        return applicationPreferences;
    }

    UnitCategoryHandler bindUnitCategoryHandler(ApplicationPreferences applicationPreferences) {
        return applicationPreferences;
    }

    ConfigurationUi bindConfigurationUiModel(ConfigurationUiModelImpl configurationUiModelImpl) {
        return configurationUiModelImpl;
    }

    CloudRequestPolicy bindCloudRequestPolicy(CloudRequestPolicyImpl cloudRequestPolicyImpl) {
        return cloudRequestPolicyImpl;
    }

    CloudHandler bindCloudHandler(CloudUploader cloudUploader) {
        return cloudUploader;
    }

    UnitConverter bindUnitConverter(UnitConverterImpl unitConverterImpl) {
        return unitConverterImpl;
    }

    CloudRequestBuilder bindCloudRequestBuilder(DefaultCloudRequestBuilder defaultCloudRequestBuilder) {
        return defaultCloudRequestBuilder;
    }

    ConfigurationListener bindConfigurationListener( DisplayValueApplier displayValueApplier) {
        return displayValueApplier;
    }


    AssistantEventLogEventHandler bindEventHandler(AssistantEventLogEventHandlerImpl eventLogEventHandlerImpl) {
        return eventLogEventHandlerImpl;
    }


    BLECentralController provideBleCentralController() {
        // Hands out whatever BLECentralControllerImpl.getInstance returns instead of calling a
        // constructor; BleCentralControllerFactory then rejects a null result.
        return BLECentralControllerImpl.getInstance();
    }


    BackgroundUploadScheduler provideBackgroundUploadScheduler(WorkManager workManager) {
        return new BackgroundUploadScheduler(workManager);
    }

    /**
     * Each call builds a new Bus with the default config. Posters and subscribers only reach
     * each other when they are handed the same instance.
     */
    Bus provideBus() {
        // ThreadEnforcer.ANY turns off Otto's thread check. register, unregister and post may
        // therefore be called from any thread, and subscribers run on the thread that posted.
        return new Bus(ThreadEnforcer.ANY);
    }

    ComponentHolder provideComponentHolder() {
        return new ComponentHolder();
    }

    ClipboardManager provideClipboardManager(Context appContext) {
        return systemService(appContext, Context.CLIPBOARD_SERVICE);
    }

    ReportService provideReportService(CloudRequestExecutorDelegate requestExecutor, CloudFunctionGuard connectionCheck, Bus bus) {
        // The diamond infers the type arguments from the ReportService return type. Each call
        // makes a new java.util.Timer, whose non-daemon thread starts at construction and runs
        // until cancel is called on that timer.
        return new CloudServiceImpl<>(requestExecutor, connectionCheck, bus, new Timer());
    }

    CloudUploader provideCloudUploader(CloudConnectorFactory connectorFactory) {
        return new CloudUploader(connectorFactory);
    }

    /**
     * The CloudHandler passed in is bound to CloudUploader by bindCloudHandler.
     */
    public CloudRequestPolicyImpl provideCloudRequestPolicyImpl(CloudRequestEventLogger requestEventLogger, CloudHandler handler) {
        return new CloudRequestPolicyImpl(requestEventLogger, handler);
    }


    public CloudStateUiHandler provideCloudStateUiHandler(CloudConnectorFactory cloudConnectorFactory, ApplicationPreferences applicationPreferences, CloudInitializer cloudInitializer) {
        return new CloudStateUiHandler(cloudConnectorFactory, applicationPreferences, cloudInitializer);
    }

    /**
     * Arguments are forwarded in the order the CloudReportService constructor expects. Here,
     * ReportService is the queue built by provideReportService.
     */
    CloudReportService provideCloudReportService(CloudConnectorFactory connectorFactory, CloudRequestRepository requestQueue,
                                               ReportService requestExecutor, Bus eventBus, CloudRequestBuilder requestBuilder,
                                               CloudInitializer cloudInitializer, Context context, DeviceDataSampleMapper sampleMapper , ApplicationPreferences applicationPreferences, CloudRequestEventLogger cloudRequestEventLogger, AssistantEventLogEventHandler eventLogEventHandler) {
        return new CloudReportService(connectorFactory, requestQueue, requestExecutor, eventBus, requestBuilder, cloudInitializer,context,sampleMapper,applicationPreferences, cloudRequestEventLogger, eventLogEventHandler);
    }

    public CyclicConfigurationUpdater provideCyclicConfigurationUpdater(
            NfcDeviceSession deviceSession,
            Handler handler,
            ScheduledExecutorService backgroundExecutor,
            ConfigurationFactory configurationFactory
    ) {
        // The Handler and ScheduledExecutorService parameters have the types that HandlerFactory
        // and ScheduledExecutorServiceFactory supply from ExecutorModule. The four arguments are
        // passed in the order the constructor declares them.
        return new CyclicConfigurationUpdater(deviceSession, handler, backgroundExecutor, configurationFactory);
    }


    public XmlParser provideXmlParser() {
        return new XmlParser();
    }

    ProfilePropertyNames provideProfilePropertyNames() {
        return new ProfilePropertyNames();
    }


    JavaScriptExecutor provideJavaScriptExecutor() {
        return new JavaScriptExecutor();
    }

    JavaScriptMetadata provideJavaScriptMetadata(
            ReleaseCodeRegistry releaseCodeRegistry,
            ApplicationPreferences applicationPreferences,
            CloudUserMetadata metadata
    ) {
        // Only the concrete DefaultJavaScriptMetadata is built here; callers reach it through the
        // JavaScriptMetadata interface. The release-code registry, the preferences and the cloud
        // user metadata are passed in that order.
        return new DefaultJavaScriptMetadata(releaseCodeRegistry, applicationPreferences, metadata);

    }

    YAMLMapper provideYamlMapper() {
        YAMLMapper mapper = new YAMLMapper();
        // Modules must be registered before the mapper first reads or writes, because Jackson
        // caches serializers on first use. GuavaModule adds handling of Guava types such as
        // ImmutableList and Optional.
        mapper.registerModule(new GuavaModule());
        // KotlinModule lets Jackson bind Kotlin classes through their constructors and respect
        // nullable and default parameters. Each call returns a separately configured mapper.
        mapper.registerModule(new KotlinModule.Builder().build());
        return mapper;
    }

    public DebugPermissionChecker provideDebugPermissionChecker(
            ApplicationPreferences applicationPreferences) {
        return new DebugPermissionChecker(applicationPreferences);
    }

    ProfileDescriptorSource provideIntegratedProfiles() {
        // Returns the INSTANCE field rather than a new object, so each call hands back the same
        // ProfileDescriptorSource.
        return IntegratedProfilesImpl.INSTANCE;
    }

    ProfileModificationTracker provideProfileModificationTracker(
            Context appContext,
            SafTools safTools,
            ProfileSettings iProfileSettings
    ) {
        // MODE_PRIVATE keeps the file readable only by this app. Android returns the same cached
        // SharedPreferences object for the same file name within a process, so trackers built on
        // separate calls share the stored data.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences( "VALIDATED_PROFILES", Context.MODE_PRIVATE);
        // The second argument is a fixed string literal, so every tracker built here receives the
        // same value.
        return new ProfileModificationTracker(sharedPreferences, "5.8.18-0-g89cdb0d4b", safTools, iProfileSettings);
    }

    LayoutInflater provideLayoutInflater(Context appContext) {
        return systemService(appContext, Context.LAYOUT_INFLATER_SERVICE);
    }


    Resources provideResources(Context context) {
        return context.getResources();
    }

    public ExecutorService provideExecutorService() {
        // Each call creates a separate single-thread executor, and its thread is created on the
        // first submit. Tasks given to one executor run one at a time in submission order. The
        // default thread factory makes non-daemon threads, which run until shutdown is called.
        return Executors.newSingleThreadExecutor();
    }

    ValidatorFactory provideValidatorFactory() {
        // byDefaultProvider locates a Bean Validation provider on the classpath and throws a
        // ValidationException if none is found. ignoreXmlConfiguration skips reading
        // META-INF/validation.xml.
        return Validation.byDefaultProvider()
                .configure()
                .ignoreXmlConfiguration()
                .buildValidatorFactory();
    }


    ApplicationPreferences provideApplicationPreferences(
            Context context,
            BluetoothAdapter bluetoothAdapter,
            Bus bus,
            ProfileDescriptorSource integratedProfiles
    ) {
        // A new ApplicationPreferences is built on each call. The Bus it receives is whatever the
        // graph supplies, which matters because provideBus makes a new bus per call.
        return new ApplicationPreferences(context, bluetoothAdapter, bus, integratedProfiles);
    }

    public Vibrator provideVibrator(Context context) {
        // On a device without vibration hardware this can still be a Vibrator object whose
        // hasVibrator reports false, so callers check that rather than null.
        return systemService(context, Context.VIBRATOR_SERVICE);
    }
}
