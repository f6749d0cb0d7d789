/*
 * Builds and holds the app's object graph. The Builder takes the Application, and the private
 * constructor wires every provider. Providers wrapped in DoubleCheck build their object on the
 * first get and return it from then on; the others build a new object on each get. inject for the
 * application fills its fields, including a dispatching injector over the map from
 * androidInjectorFactories. Each activity's injector there chains the injectXxx helpers, which go
 * from BaseActivity's members up to the device screens'. The configurator handed to the
 * application calls setUpCloud after its own configure, and only then does the shared cloud
 * connector get its APIs.
 */
package app.di;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Vibrator;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.squareup.otto.Bus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Provider;

import app.connection.NfcSettings;
import app.core.DebugPermissionChecker;
import app.core.Preferences;
import app.device.config.ConfigurationListener;
import app.device.config.ConfigurationUi;
import app.di2.AppModule;
import app.di2.ApplicationPreferencesFactory;
import app.di2.AssistantEventLogEventHandlerFactory;
import app.di2.BluetoothAdapterFactory;
import app.di2.CloudConnectorBindingFactory;
import app.di2.ExecutorFromSchedulerFactory;
import app.di2.ExecutorModule;
import app.di2.HandlerFactory;
import app.di2.HealthStatusUiFactory;
import app.di2.ListeningExecutorServiceFactory;
import app.di2.ListeningScheduledExecutorServiceFactory;
import app.di2.LocationManagerFactory;
import app.di2.ProfileCatalogFactory;
import app.di2.ProfileFactory;
import app.di2.ProfileLibraryFactory;
import app.di2.ValidatorFactoryProvider;
import app.di2.ProfileLoaderFactory;
import app.di2.ProfileRepositoryFactory;
import app.di2.ProfileSettingsFactory;
import app.di2.ProfileSourceFactory;
import app.di2.ProfileStoreFactory;
import app.di2.ProfileStorageFactory;
import app.di2.SettingsFactory;
import app.di2.BusFactory;
import app.di2.VibratorFactory;
import app.gateway.ActivityLifecycleConnector;
import app.gateway.BluetoothPermissionChecker;
import app.gateway.ConverterConnectionManager;
import app.gateway.GatewayFirmwareUpdater;
import app.nfc.NfcDispatcherHelper;
import app.release.DefaultReleaseCodeRegistry;
import app.release.ReleaseCodeRegistry;
import app.scripting.CloudUserMetadata;
import app.scripting.JavaScriptExecutor;
import app.scripting.JavaScriptMetadata;
import app.scripting.PropertyValueResolver;
import ch.ergon.android.util.LoggingInitializer;
import ch.ergon.android.util.saf.SafTools;
import ch.evvarix.nfcapp.analytics.AnalyticsPublisherFactory;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerImplFactory;
import ch.evvarix.nfcapp.application.ApplicationConfigurator;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import app.auth.AuthSettings;
import app.auth.LogoutEventListener;
import app.versioncheck.VersionCheckApiConnector;
import app.versioncheck.VersionCheckService;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.cloud.BackgroundSyncCloudConnector;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudEnvironment;
import ch.evvarix.nfcapp.cloud.CloudReportService;
import ch.evvarix.nfcapp.cloud.CloudService;
import ch.evvarix.nfcapp.cloud.CloudStatusService;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;
import ch.evvarix.nfcapp.cloud.impl.UnauthenticatedCloudApiProvider;
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi;
import ch.evvarix.nfcapp.cloud.status.gen.CloudStatusApi;
import versioncheck.api.VersionCheckApi;
import ch.evvarix.nfcapp.cloud.CloudInitializer;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.impl.ActivityBoundFactory;
import ch.evvarix.nfcapp.cloud.impl.KeyStoreLoaderFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueMapper;
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry;
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper;
import ch.evvarix.nfcapp.profile.DemoModeSettings;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource;
import ch.evvarix.nfcapp.profile.ProfileSourceProvider;
import ch.evvarix.nfcapp.profile.UnitConverter;
import ch.evvarix.nfcapp.profile.UnitConverterImpl;
import ch.evvarix.nfcapp.profile.validation.ProfileValidatorFactory;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivityInjector;
import app.mp.SessionMembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

/**
 * The component Dagger would generate for the app, written by hand: every binding is built
 * through the project's factories and modules, app-wide objects are kept once (DoubleCheck), and
 * each activity is injected through its MembersInjector setters by the AndroidInjector that the
 * DispatchingAndroidInjector hands out for its class.
 */
public final class DaggerAppComponent implements di.AppComponent {

    /**
     * The module instances are created with the component and passed to every factory that needs
     * them, so all bindings come from these same three objects.
     */
    private final AppModule appModule = new AppModule();
    /**
     * This AppModule is a different class from the one above. It is passed to the NfcAdapter,
     * Result, Reader, View, Context, Controller and Service factories that build the tag and
     * device session chain.
     */
    private final app.injection2.AppModule nfcModule = new app.injection2.AppModule();
    private final ExecutorModule executorModule = new ExecutorModule();

    /**
     * Each field is assigned once, in the constructor. A provider that is passed directly to a
     * factory must already be assigned at that point. Lambdas read the fields only when they are
     * called, so they can refer to fields assigned later.
     */
    private final Provider<Context> contextProvider;
    private final Provider<Bus> busProvider;
    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;
    private final Provider<LocationManager> locationManagerProvider;
    private final Provider<Vibrator> vibratorProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<ListeningScheduledExecutorService> schedulerProvider;
    private final Provider<ListeningExecutorService> commandExecutorProvider;
    private final Provider<Executor> backgroundExecutorProvider;
    private final Provider<ProfileDescriptorSource> integratedProfilesProvider;
    private final Provider<ApplicationPreferences> applicationPreferencesProvider;
    private final Provider<Preferences> preferencesProvider;
    private final Provider<DebugPermissionChecker> debugPermissionCheckerProvider;
    private final Provider<DeviceProfileFactory> deviceProfileFactoryProvider;
    private final Provider<ConfigurationFactory> configurationFactoryProvider;
    private final Provider<DemoModeSettings> demoModeSettingsProvider;
    private final Provider<ReleaseCodeRegistry> releaseCodeRegistryProvider;
    private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
    private final Provider<JavaScriptExecutor> javaScriptExecutorProvider;
    private final Provider<JavaScriptMetadata> javaScriptMetadataProvider;
    private final Provider<PropertyValueResolver> propertyValueResolverProvider;
    private final Provider<UnitConverter> unitConverterProvider;
    private final Provider<DisplayValueMapper> displayValueMapperProvider;
    private final Provider<ConfigurationUi> configurationUiProvider;
    private final Provider<ConfigurationListener> configurationListenerProvider;
    private final Provider<CloudRequestBuilder> cloudRequestBuilderProvider;
    private final Provider<AssistantEventLogEventHandler> assistantEventLogEventHandlerProvider;
    private final Provider<CloudInitializer> cloudInitializerProvider;
    private final Provider<app.cloud.store.CloudRequestRepository> cloudRequestRepositoryProvider;
    private final Provider<ReportService> cloudRequestExecutorProvider;
    private final Provider<ch.evvarix.nfcapp.cloud.CloudLogoutManager> cloudLogoutManagerProvider;
    private final Provider<app.connection.NfcDeviceSession> nfcDeviceSessionProvider;
    private final Provider<ConverterConnectionManager> converterConnectionManagerProvider;
    private final Provider<BluetoothPermissionChecker> bluetoothPermissionCheckerProvider;
    private final Provider<ActivityLifecycleConnector> activityLifecycleConnectorProvider;
    private final Provider<ch.evvarix.nfcapp.cloud.ReportRepository> reportRepositoryProvider;
    private final Provider<ch.evvarix.nfcapp.profile.ProfileFileLoader> profileFileLoaderProvider;

    private DaggerAppComponent(Application application) {
        // InstanceFactory returns this same application context on every get. The singletons built
        // on it therefore hold no Activity.
        contextProvider = InstanceFactory.create(application.getApplicationContext());
        // Cached, so every poster and subscriber in the app shares one Bus.
        busProvider = DoubleCheck.provider(BusFactory.create(appModule));
        bluetoothAdapterProvider = DoubleCheck.provider(BluetoothAdapterFactory.create(appModule));
        // Not cached: each get asks the module again. The vibrator provider below works the same
        // way.
        locationManagerProvider = LocationManagerFactory.create(appModule, contextProvider);
        vibratorProvider = VibratorFactory.create(appModule, contextProvider);
        // One Handler for the whole app. Its post method is passed as the listener executor of the
        // device commands and readers below, so their listeners run on this handler's thread.
        handlerProvider = DoubleCheck.provider(HandlerFactory.create(executorModule));
        // This is the one scheduler in the graph. The command executor and the background executor
        // on the next two lines are both built from it, so it must be assigned before them.
        schedulerProvider = DoubleCheck.provider(ListeningScheduledExecutorServiceFactory.create(executorModule));
        commandExecutorProvider = ListeningExecutorServiceFactory.create(executorModule, schedulerProvider);
        backgroundExecutorProvider = ExecutorFromSchedulerFactory.create(executorModule, schedulerProvider);
        integratedProfilesProvider = ProfileCatalogFactory.create(appModule);
        // Cached. It receives providers, not values, for context, Bluetooth adapter, bus and
        // integrated profiles. That is why all four are assigned above.
        applicationPreferencesProvider = DoubleCheck.provider(ApplicationPreferencesFactory.create(appModule,
                contextProvider, bluetoothAdapterProvider, busProvider, integratedProfilesProvider));
        // Wraps the cached ApplicationPreferences, so the Preferences view and the screens that
        // take ApplicationPreferences directly read the same settings.
        preferencesProvider = DoubleCheck.provider(
                () -> new Preferences(contextProvider.get(), applicationPreferencesProvider.get()));
        debugPermissionCheckerProvider = DoubleCheck.provider(
                () -> appModule.provideDebugPermissionChecker(applicationPreferencesProvider.get()));
        // Cached and kept in a local, so the DeviceProfileFactory and its validator receive this
        // same loader. The source provider it reads through gets a SafTools of its own on the
        // application context.
        Provider<ch.evvarix.nfcapp.profile.ProfileFileLoader> fileLoaderProvider = DoubleCheck.provider(
                ProfileFactory.create(appModule, () -> new ProfileSourceProvider(contextProvider.get(),
                        applicationPreferencesProvider.get(), new SafTools(contextProvider.get()))));
        // Also kept as a field for the simple commissioning screen and the configuration views
        // built in configurationUi.
        profileFileLoaderProvider = fileLoaderProvider;
        // One import registry is shared by the DeviceProfileFactory and the validator built inside
        // it, since both read this provider.
        Provider<UiProfileImportRegistry> uiProfileImportRegistryProvider = DoubleCheck.provider(
                () -> new UiProfileImportRegistry(new UnitResourceMapper(contextProvider.get())));
        // Everything in this lambda runs once, on the first get. The validator is built inline
        // right then. It receives a forwarding object from lazyJavaScriptMetadata instead of
        // javaScriptMetadataProvider's value, and providers for the import registry and the file
        // loader.
        deviceProfileFactoryProvider = DoubleCheck.provider(() -> new DeviceProfileFactory(fileLoaderProvider.get(),
                integratedProfilesProvider.get(), appModule.provideXmlParser(), uiProfileImportRegistryProvider.get(),
                ProfileValidatorFactory.create(ProfileLibraryFactory.create(appModule), ValidatorFactoryProvider.create(appModule),
                        contextProvider, () -> lazyJavaScriptMetadata(), uiProfileImportRegistryProvider,
                        fileLoaderProvider).get(), applicationPreferencesProvider.get(),
                ProfileStorageFactory.provide(appModule, contextProvider.get(), new SafTools(contextProvider.get()),
                        applicationPreferencesProvider.get())));
        // Cached on top of the cached profile factory. Every screen, reader and calibration
        // controller therefore builds configurations from the same profiles.
        configurationFactoryProvider = DoubleCheck.provider(
                () -> new ConfigurationFactory(contextProvider.get(), deviceProfileFactoryProvider.get()));
        demoModeSettingsProvider = DoubleCheck.provider(() -> new DemoModeSettings(applicationPreferencesProvider.get()));
        // Its lambda builds a DefaultReleaseCodeRegistry from the cached preferences and profile
        // factory. javaScriptMetadataProvider depends on this registry, and the registry depends
        // on the profile factory.
        releaseCodeRegistryProvider = ProfileSourceFactory.create(appModule,
                () -> new DefaultReleaseCodeRegistry(applicationPreferencesProvider.get(), deviceProfileFactoryProvider.get()));
        // A single cached connector. setUpCloud changes it later through setters, and every object
        // that already holds it sees those changes.
        cloudConnectorFactoryProvider = DoubleCheck.provider(CloudConnectorFactory::new);
        javaScriptExecutorProvider = SettingsFactory.create(appModule);
        // Receives the release code and preference providers themselves. Its lambda makes a new
        // CloudUserMetadata each time it runs.
        javaScriptMetadataProvider = ProfileStoreFactory.create(appModule,
                releaseCodeRegistryProvider, applicationPreferencesProvider,
                () -> new CloudUserMetadata(cloudConnectorFactoryProvider.get()));
        // Unscoped: each get builds a resolver on whatever javaScriptMetadataProvider returns at
        // that moment.
        propertyValueResolverProvider = () -> new PropertyValueResolver(javaScriptMetadataProvider.get());
        // The unit converter reads its settings through ProfileSettingsFactory over the
        // preferences provider, and unit names through a new UnitResourceMapper on the application
        // context.
        unitConverterProvider = ProfileLoaderFactory.create(appModule, () -> new UnitConverterImpl(
                ProfileSettingsFactory.create(appModule, applicationPreferencesProvider).get(),
                new UnitResourceMapper(contextProvider.get())));
        // Unscoped: each mapper gets its own resolver and unit converter, but the executor
        // provider is shared with the rest of the graph.
        displayValueMapperProvider = () -> new DisplayValueMapper(javaScriptExecutorProvider.get(),
                unitConverterProvider.get(), propertyValueResolverProvider.get());
        // Unscoped: each screen's view has a model of its own, so a workflow's profile and edits stay out of the screen below it.
        configurationUiProvider = () -> new ConfigurationUiModelImpl(contextProvider.get(),
                deviceProfileFactoryProvider.get(), displayValueMapperProvider.get(), releaseCodeRegistryProvider.get(),
                new app.display.VisibilityCalculator(javaScriptExecutorProvider.get(), propertyValueResolverProvider.get()),
                new app.display.HealthStatusCalculator(displayValueMapperProvider.get(), javaScriptExecutorProvider.get(),
                        propertyValueResolverProvider.get()),
                javaScriptExecutorProvider.get(), propertyValueResolverProvider.get());
        // The lambda builds a DisplayValueApplier around a new configuration model each time it
        // runs, because configurationUiProvider is unscoped.
        configurationListenerProvider = ProfileRepositoryFactory.create(appModule,
                () -> new app.display.DisplayValueApplier(configurationUiProvider.get(), displayValueMapperProvider.get()));
        // Cached. The lambda runs once, so the health status provider inside the builder wraps one
        // configuration model, made when the builder is first asked for.
        cloudRequestBuilderProvider = DoubleCheck.provider(CloudConnectorBindingFactory.create(appModule,
                () -> new DefaultCloudRequestBuilder(
                        ActivityBoundFactory.create(HealthStatusUiFactory.create(appModule,
                                () -> new HealthStatusProviderImpl(configurationUiProvider.get()))).get(),
                        configurationFactoryProvider.get(), cloudConnectorFactoryProvider.get())));
        // Cached. The analytics publisher receives the request builder and bus providers, so it
        // resolves them only when it uses them. This lets the handler exist before the request
        // builder is needed.
        assistantEventLogEventHandlerProvider = DoubleCheck.provider(AssistantEventLogEventHandlerFactory.create(appModule,
                new AssistantEventLogEventHandlerImplFactory(
                        new AnalyticsPublisherFactory(cloudRequestBuilderProvider, busProvider),
                        preferencesProvider, contextProvider, cloudConnectorFactoryProvider)));
        // Used only inside the lambda below, which caches the monitor and starts it.
        Provider<CloudInitializer> networkMonitorProvider = app.di2.CloudServiceFactory.create(appModule,
                () -> appModule.provideConnectivityManager(contextProvider.get()), busProvider);
        cloudInitializerProvider = DoubleCheck.provider(() -> {
            // The monitor learns of networks only once it watches them; nothing else starts it.
            CloudInitializer networkMonitor = networkMonitorProvider.get();
            networkMonitor.initialize(contextProvider.get());
            return networkMonitor;
        });
        // One provider of the request event logger, read by the repository, the request policy and
        // the report sync service. It writes through the cached event log handler.
        Provider<ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger> requestEventLoggerProvider =
                ch.evvarix.nfcapp.cloud.impl.CloudEventLogFactory.create(assistantEventLogEventHandlerProvider);
        // Cached. The logout manager, the request executor, the report sync service and the
        // settings screen share this one request store.
        cloudRequestRepositoryProvider = DoubleCheck.provider(app.di2.CloudServiceProviderFactory.create(
                new app.di2.CloudModule(), requestEventLoggerProvider));
        // Unscoped: each get builds a policy from the event logger and a handler that the
        // CloudHandler and CloudServiceImpl factories make from the connector provider.
        Provider<ch.evvarix.nfcapp.cloud.CloudRequestPolicy> requestPolicyProvider = app.di2.CloudApiFactory.create(appModule,
                () -> appModule.provideCloudRequestPolicyImpl(requestEventLoggerProvider.get(),
                        app.di2.CloudHandlerFactory.create(appModule, app.di2.CloudServiceImplFactory.create(appModule,
                                cloudConnectorFactoryProvider)).get()));
        // Cached executor of cloud requests. It is built with the bus, the started network
        // monitor, a list holding exactly one policy, the request store, the connector, an
        // executor service from appModule, and an upload scheduler on the WorkManager that
        // DeviceInfoFactory returns. The CloudRequestQueueFactory wraps it with the preferences
        // and bus.
        cloudRequestExecutorProvider = DoubleCheck.provider(app.di2.CloudRequestQueueFactory.create(appModule,
                () -> new ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate<>(busProvider.get(),
                        cloudInitializerProvider.get(), Collections.singletonList(requestPolicyProvider.get()),
                        cloudRequestRepositoryProvider.get(), cloudConnectorFactoryProvider.get(),
                        appModule.provideExecutorService(),
                        app.di2.BackgroundUploadSchedulerFactory.create(appModule,
                                app.di2.DeviceInfoFactory.create(appModule, contextProvider)).get(),
                        assistantEventLogEventHandlerProvider.get()),
                ch.evvarix.nfcapp.cloud.impl.ApplicationPreferencesFactory.create(applicationPreferencesProvider),
                busProvider));
        // Cached. The logout manager works on the shared request store, cloud configuration and
        // connector, and gets text resources from a new ReusableTextComponentStore on the
        // application context.
        cloudLogoutManagerProvider = DoubleCheck.provider(() -> new ch.evvarix.nfcapp.cloud.CloudLogoutManager(
                cloudRequestRepositoryProvider.get(), app.di2.CloudConfigFactory.create(new app.di2.CloudModule()).get(),
                cloudConnectorFactoryProvider.get(), applicationPreferencesProvider.get(),
                new reusable.text.ReusableTextComponentProvider(new reusable.text.ReusableTextComponentStore(contextProvider.get()))));
        // The tunnel provider is handed to the reader factory and to the channel lambdas below.
        // Each channel reads its tunnel from it when that channel is built.
        Provider<app.mp.MpRequestTunnel> tunnelProvider = app.injection2.NfcAdapterFactory.create(nfcModule);
        // Cached. Every device connector and the NFC connection manager below share this one
        // session selector and the channels it was built with.
        Provider<app.mp.TagSessionSelector> tagSessionSelectorProvider = DoubleCheck.provider(app.injection2.ResultFactory.create(nfcModule,
                app.injection2.ReaderFactory.create(nfcModule, tunnelProvider),
                () -> new app.providers.NfcAChannel(tunnelProvider.get()),
                () -> new app.nfca.SpecialNfcAChannel(tunnelProvider.get()),
                () -> new app.gateway.NfcDeviceConnection(new app.gateway.TagAccessFactory(new app.nxp.NxpReaderWriter())),
                () -> new desfire.DesfireCardAdapter(tunnelProvider.get())));
        // Unscoped: each get builds a property accessor with a new login resolver over the release
        // codes and preferences.
        Provider<app.mp.MpPropertyAccessor> propertyAccessorProvider = () -> new app.mp.MpPropertyAccessor(
                app.injection2.ViewFactory.create(nfcModule).get(),
                new app.mp.MpLoginResolver(releaseCodeRegistryProvider.get(), applicationPreferencesProvider.get()),
                applicationPreferencesProvider.get());
        // Unscoped: each get builds a device connector on the shared session selector and a new
        // property accessor.
        Provider<app.mp.DeviceConnector> deviceConnectorProvider = () -> new app.mp.DeviceConnector(
                tagSessionSelectorProvider.get(), propertyAccessorProvider.get(), applicationPreferencesProvider.get());
        // Cached. deviceConnectorProvider is called twice here, so the config reader and the
        // tunnel accessor each hold their own connector and property accessor, both on the same
        // selector.
        Provider<app.mp.NfcConnectionManager> nfcConnectionManagerProvider = DoubleCheck.provider(
                () -> new app.mp.NfcConnectionManager(app.injection2.ContextFactory.create(nfcModule).get(),
                        assistantEventLogEventHandlerProvider.get(), tagSessionSelectorProvider.get(),
                        new app.mp.DeviceConfigReader(deviceConnectorProvider.get(), configurationFactoryProvider.get(),
                                app.injection2.ControllerFactory.create(nfcModule, () -> new app.mp.MpTunnelAccessor(
                                        deviceConnectorProvider.get(), propertyAccessorProvider.get(),
                                        new app.maintenance.ActuatorMaintenance(), applicationPreferencesProvider.get())).get()),
                        applicationPreferencesProvider.get()));
        // Every NFC device session handed to screens and commands comes from this factory over the
        // cached connection manager.
        nfcDeviceSessionProvider = app.injection2.ServiceFactory.create(nfcModule, nfcConnectionManagerProvider);
        // Cached. Converter connections go through the same NFC connection manager the phone uses.
        // The firmware updater reads from the application resources.
        converterConnectionManagerProvider = DoubleCheck.provider(() -> new ConverterConnectionManager(
                nfcConnectionManagerProvider.get(), app.di2.BleCentralControllerFactory.create(appModule).get(),
                bluetoothAdapterProvider.get(), new GatewayFirmwareUpdater(contextProvider.get().getResources()),
                handlerProvider.get()));
        // Unscoped: each get builds a checker on the current location manager and the cached
        // Bluetooth adapter.
        bluetoothPermissionCheckerProvider = () -> new BluetoothPermissionChecker(contextProvider.get(),
                locationManagerProvider.get(), bluetoothAdapterProvider.get());
        // Cached. The application, the connection settings screen and every converter screen
        // receive this one connector through activityLifecycleConnector.
        activityLifecycleConnectorProvider = DoubleCheck.provider(() -> new ActivityLifecycleConnector(
                applicationPreferencesProvider.get(), bluetoothPermissionCheckerProvider.get(),
                converterConnectionManagerProvider.get()));
        // Cached. The sync service receives providers, so it resolves them when it runs. Its
        // health status provider wraps its own configuration model, separate from the one inside
        // the cached request builder.
        reportRepositoryProvider = DoubleCheck.provider(app.di2.CloudAccountFactory.create(appModule,
                app.di2.CloudSyncServiceFactory.create(appModule, cloudConnectorFactoryProvider, cloudRequestRepositoryProvider,
                        cloudRequestExecutorProvider, busProvider, cloudRequestBuilderProvider, cloudInitializerProvider,
                        contextProvider, ActivityBoundFactory.create(HealthStatusUiFactory.create(appModule,
                                () -> new HealthStatusProviderImpl(configurationUiProvider.get()))),
                        applicationPreferencesProvider, requestEventLoggerProvider, assistantEventLogEventHandlerProvider)));
    }

    /**
     * The profile validator's metadata, resolved on first use: the metadata needs the release codes,
     * and they need the DeviceProfileFactory that the validator is built for (what dagger.Lazy does).
     */
    private JavaScriptMetadata lazyJavaScriptMetadata() {
        // Each method forwards to javaScriptMetadataProvider at call time. Nothing behind it is
        // built until the validator first asks.
        return new JavaScriptMetadata() {
            @Override
            public java.util.List<String> getPropertyNames() {
                return javaScriptMetadataProvider.get().getPropertyNames();
            }

            @Override
            public Map<String, Object> getMetadataValues(app.device.config.DeviceConfiguration configuration) {
                return javaScriptMetadataProvider.get().getMetadataValues(configuration);
            }
        };
    }

    /**
     * Hands the connector the cloud it talks to, when the cloud's URL is set
     * ({@link CloudEnvironment#CLOUD_URL_PROPERTY}); without it the app runs without a cloud. The
     * client session reads the stored user from the database, so this runs once the configurator
     * has set up the database and the key store. The cloud status is refreshed in the background
     * from then on.
     */
    private void setUpCloud(CloudConnectorFactory connector) {
        if (System.getProperty(CloudEnvironment.CLOUD_URL_PROPERTY) == null) {
            return;
        }
        // Only whether the property is set matters: its value is never read, and the production
        // environment is always used.
        CloudEnvironment environment = CloudEnvironment.PRODUCTION;
        Context context = contextProvider.get();
        // The same WorkManager factory feeds the upload scheduler of the request executor and the
        // login screen's user sync scheduler.
        androidx.work.WorkManager workManager = app.di2.DeviceInfoFactory.create(appModule, contextProvider).get();
        // The token endpoint is the client API URL with oauth/token appended directly, with no
        // separator added. Client id, secret, audience and scope come from string resources.
        AuthSettings authSettings = new AuthSettings(context.getString(R.string.cloud_client_id),
                context.getString(R.string.cloud_client_secret), environment.getClientApiUrl() + "oauth/token",
                context.getString(R.string.cloud_audience), context.getString(R.string.cloud_scope));
        // One listener is shared by the two authenticated API providers below.
        LogoutEventListener logoutListener = new LogoutEventListener(busProvider.get(), assistantEventLogEventHandlerProvider.get());
        // The cloud service wraps an authenticated provider of the v3 client and a user sync
        // scheduler on the same WorkManager. It is also given the network monitor, cloud
        // configuration and bus.
        CloudService cloudApi = new BackgroundSyncCloudConnector(
                new CloudApiProvider<>(environment, authSettings, "", ClientApiV3Client.class, logoutListener),
                cloudInitializerProvider.get(), app.di2.CloudConfigFactory.create(new app.di2.CloudModule()).get(), busProvider.get(),
                ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncSchedulerFactory.newInstance(workManager));
        // These setters change the cached connector in place. Objects injected earlier with it see
        // the cloud from here on.
        connector.setEnvironment(environment);
        connector.setCloudApi(cloudApi);
        // The report service uses its own authenticated provider with the same auth settings and
        // logout listener, plus the connector and the cloud service set just above.
        connector.setReportApi(new CloudReportService(new CloudApiProvider<>(environment, authSettings, "", ReportsApi.class, logoutListener),
                connector, cloudApi, context));
        // The status service uses an unauthenticated provider, so the status can be read with no
        // user logged in.
        connector.setStatusSource(new CloudStatusService(new UnauthenticatedCloudApiProvider<>(environment, "", CloudStatusApi.class)));
        // The version checker has a connector of its own on the same environment, without auth
        // settings.
        connector.setVersionChecker(new VersionCheckService(new VersionCheckApiConnector<>(environment, "versioncheck", VersionCheckApi.class)));
        // Restarted last, after the status source it refreshes has been set on the connector.
        ch.evvarix.nfcapp.cloud.impl.BackgroundCloudStatusInfoSchedulerFactory.newInstance(workManager).restart();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(EvvarixAssistantApplication app) {
        // The first map keys injector factories by activity class. The second, keyed by class
        // name, is empty, so an activity whose class is not in androidInjectorFactories cannot be
        // injected.
        app.activityDispatchingAndroidInjector = DispatchingAndroidInjector_Factory.newInstance(
                androidInjectorFactories(), Collections.emptyMap());
        app.applicationPreferences = applicationPreferencesProvider.get();
        app.assistantEventLogEventHandler = assistantEventLogEventHandlerProvider.get();
        // The same cached connector the converter screens receive.
        app.bluetoothConverterConnectionHandler = activityLifecycleConnector();
        // A new dispatcher helper for each injection of the application.
        app.nfcDispatcherHelper = new NfcDispatcherHelper();
        app.debugPermissionChecker = debugPermissionCheckerProvider.get();
        // Its configure also runs setUpCloud, so cloud setup happens when the application
        // configures itself, not here.
        app.applicationConfigurator = applicationConfigurator();
        // Logging gets the same cached preferences and debug permission checker as the application
        // fields above.
        app.logConfigurator = new LoggingInitializer(contextProvider.get(),
                applicationPreferencesProvider.get(), debugPermissionCheckerProvider.get());
    }

    @Override
    public void inject(app.cloud.store.AssistantEventLogDatabase database) {
        // The event log database gets the cached handler, the same one that records app events.
        app.cloud.store.AssistantEventLogDatabase_MembersInjector.injectEventHandler(database,
                assistantEventLogEventHandlerProvider.get());
    }

    @Override
    public ReportService getCloudRequestExecutor() {
        // The cached executor, the same one the cloud screens receive.
        return cloudRequestExecutorProvider.get();
    }

    @Override
    public di.ConfigurationImplInjectorProvider.ConfigurationImplInjector getConfigurationImplInjector() {
        // Each call sets a configuration's four fields. The block factory is new for every
        // configuration, while the profile factory and context are shared.
        return configuration -> {
            configuration.byteWrapperFactory = new app.factory.DataBlockFactory();
            configuration.deviceProfileFactory = deviceProfileFactoryProvider.get();
            configuration.specialPurposeProperties = ProfileLibraryFactory.create(appModule).get();
            configuration.context = contextProvider.get();
        };
    }

    private ApplicationConfigurator applicationConfigurator() {
        // An anonymous subclass, so cloud setup runs right after the base configuration and can
        // reach this component's providers.
        ApplicationConfigurator configurator = new ApplicationConfigurator() {
            @Override
            public void configure(Context context) {
                super.configure(context);
                setUpCloud(cloudConnectorFactoryProvider.get());
            }
        };
        configurator.keyStoreFactory = KeyStoreLoaderFactory.newInstance(contextProvider.get());
        configurator.assistantEventLogEventHandler = assistantEventLogEventHandlerProvider.get();
        return configurator;
    }

    private ActivityLifecycleConnector activityLifecycleConnector() {
        // Returns the cached connector. The application, the connection settings screen and every
        // converter screen hold the same object.
        return activityLifecycleConnectorProvider.get();
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> androidInjectorFactories() {
        // Each value is a provider of an injector factory. The factory ignores the activity passed
        // to it and returns an injector that sets the instance's members. The casts give each
        // lambda the injector type expected for its class.
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> factories = new HashMap<>();
        // This screen gets only the preferences.
        factories.put(RequestDebugPermissionsActivity.class, () ->
                (app.injection.RequestDebugPermissionsActivityInjector.RequestDebugPermissionsActivityInjectorBuilder) activity ->
                        (app.injection.RequestDebugPermissionsActivityInjector) instance ->
                                RequestDebugPermissionsActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get()));
        // This screen is filled through its own injector methods only: no injectBaseActivity is
        // called. It receives the same handler and lifecycle connector as the rest of the app.
        factories.put(ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity.class, () ->
                (app.injection.ConnectionSettingsActivityInjector.ConnectionSettingsActivityInjectorBuilder) activity ->
                        (app.injection.ConnectionSettingsActivityInjector) instance -> {
                            ch.evvarix.nfcapp.ui.activities.ConnectionSettingsInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                            ch.evvarix.nfcapp.ui.activities.ConnectionSettingsInjector.injectConnectionManager(instance, converterConnectionManagerProvider.get());
                            ch.evvarix.nfcapp.ui.activities.ConnectionSettingsInjector.injectBluetoothSettingsHelper(instance, bluetoothPermissionCheckerProvider.get());
                            ch.evvarix.nfcapp.ui.activities.ConnectionSettingsInjector.injectConnectionHandler(instance, activityLifecycleConnector());
                            ch.evvarix.nfcapp.ui.activities.ConnectionSettingsInjector.injectHandler(instance, handlerProvider.get());
                        });
        // The list adapter is built with a layout inflater on the application context. The input
        // method and clipboard managers come from the same context.
        factories.put(ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity.class, () ->
                (app.injection.ReleaseCodeSettingsActivityInjector.ReleaseCodeSettingsActivityInjectorBuilder) activity ->
                        (app.injection.ReleaseCodeSettingsActivityInjector) instance -> {
                            ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivityInjector.injectAdapter(instance,
                                    ch.evvarix.nfcapp.ui.activities.ReleaseCodeListAdapterFactory.create(
                                            app.di2.LayoutInflaterFactory.provide(appModule, contextProvider.get())));
                            ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                            ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivityInjector.injectInputMethodManager(instance,
                                    app.di2.InputMethodManagerFactory.provide(appModule, contextProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivityInjector.injectClipboardManager(instance,
                                    app.di2.ClipboardManagerFactory.provideInstance(appModule, contextProvider.get()));
                        });
        // Only the event handler, set straight on the field.
        factories.put(ch.evvarix.nfcapp.game.activities.GameOverActivity.class, () ->
                (app.injection.GameOverActivityInjector.GameOverActivityInjectorBuilder) activity ->
                        (app.injection.GameOverActivityInjector) instance ->
                                instance.logEventHandler = assistantEventLogEventHandlerProvider.get());
        // Only the profile factory and preferences, both cached.
        factories.put(ch.evvarix.nfcapp.ui.activities.StartUpActivity.class, () ->
                (app.injection.StartUpActivityInjector.StartUpActivityInjectorBuilder) activity ->
                        (app.injection.StartUpActivityInjector) instance -> {
                            ch.evvarix.nfcapp.ui.activities.StartUpActivityInjector.injectProfileFactory(instance, deviceProfileFactoryProvider.get());
                            ch.evvarix.nfcapp.ui.activities.StartUpActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                        });
        // Typed directly as AndroidInjector.Factory, with no builder interface. It gets the
        // converter screens' members, then a new ProfiledDeviceController on the shared session
        // and executors, whose listener executor is the handler's post.
        factories.put(ch.evvarix.nfcapp.ui.activities.AssistantScanActivity.class, () ->
                (AndroidInjector.Factory<ch.evvarix.nfcapp.ui.activities.AssistantScanActivity>) activity -> instance -> {
                    injectConverterBaseActivity(instance);
                    ch.evvarix.nfcapp.ui.activities.ScanActivityInjector.injectConfigurationFactory(instance, configurationFactoryProvider.get());
                    ch.evvarix.nfcapp.ui.activities.ScanActivityInjector.injectDemoModeSettings(instance, demoModeSettingsProvider.get());
                    ch.evvarix.nfcapp.ui.activities.ScanActivityInjector.injectJavascriptPreComputer(instance, configurationListenerProvider.get());
                    ch.evvarix.nfcapp.ui.activities.ScanActivityInjector.injectReadConfigurationCommand(instance, new app.device.command.ProfiledDeviceController(
                            deviceProfileFactoryProvider.get(), nfcDeviceSessionProvider.get(), configurationListenerProvider.get(),
                            commandExecutorProvider.get(), handlerProvider.get()::post,
                            backgroundExecutorProvider.get()));
                    ch.evvarix.nfcapp.ui.activities.AssistantScanActivityInjector.injectCloudRequestFactory(instance, cloudRequestBuilderProvider.get());
                    ch.evvarix.nfcapp.ui.activities.AssistantScanActivityInjector.injectLoginHandler(instance,
                            new ch.evvarix.nfcapp.ui.activities.CloudMenuHandler(cloudConnectorFactoryProvider.get()));
                    ch.evvarix.nfcapp.ui.activities.AssistantScanActivityInjector.injectLogoutHandler(instance, cloudLogoutManagerProvider.get());
                    // The version checker runs its check on the IO dispatcher and reads its
                    // settings from the activity itself.
                    ch.evvarix.nfcapp.ui.activities.AssistantScanActivityInjector.injectAppVersionChecker(instance, new app.versioncheck.AppVersionChecker(
                            cloudRequestExecutorProvider.get(), new app.versioncheck.AssistantCheckerConfig(instance),
                            kotlinx.coroutines.Dispatchers.getIO()));
                });
        // Fields are set directly. The network state listener is the started monitor, and the
        // login handler is new for each injection.
        factories.put(ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity.class, () ->
                (app.injection.CloudLoginActivityInjector.CloudLoginActivityInjectorBuilder) activity ->
                        (app.injection.CloudLoginActivityInjector) instance -> {
                            instance.cloudConnector = cloudConnectorFactoryProvider.get();
                            instance.networkStateListener = cloudInitializerProvider.get();
                            instance.loginHandler = new login.LoginHandler(new ch.evvarix.nfcapp.cloud.CloudLoginCallbacks());
                            instance.eventBus = busProvider.get();
                            instance.backgroundUserSyncScheduler = ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncSchedulerFactory.newInstance(
                                    app.di2.DeviceInfoFactory.create(appModule, contextProvider).get());
                            instance.logEventHandler = assistantEventLogEventHandlerProvider.get();
                        });
        // The BaseActivity members, plus SAF tools on the application context, used by the log
        // screen.
        factories.put(ch.evvarix.nfcapp.ui.activities.ShowLogActivity.class, () ->
                (app.injection.ShowLogActivityInjector.ShowLogActivityInjectorBuilder) activity ->
                        (app.injection.ShowLogActivityInjector) instance -> {
                            injectBaseActivity(instance);
                            ch.evvarix.nfcapp.ui.activities.ShowLogActivityInjector.injectSafTools(instance,
                                    new SafTools(contextProvider.get()));
                        });
        // This screen gets its own settings members, but not injectBaseActivity's. Its cloud
        // store, report repository and logout manager are the cached ones.
        factories.put(ch.evvarix.nfcapp.ui.activities.SettingsActivity.class, () ->
                (app.injection.SettingsActivityInjector.SettingsActivityInjectorBuilder) activity ->
                        (app.injection.SettingsActivityInjector) instance -> {
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectAdvisor(instance, preferencesProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectConnectionManager(instance, converterConnectionManagerProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectClipboard(instance,
                                    app.di2.ClipboardManagerFactory.provideInstance(appModule, contextProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectCloudConnectorFactory(instance, cloudConnectorFactoryProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectCloudLogoutHandler(instance, cloudLogoutManagerProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectDebugPermissionChecker(instance, debugPermissionCheckerProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectDeviceProfileFactory(instance, deviceProfileFactoryProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectAppNameResolver(instance,
                                    ch.evvarix.nfcapp.ui.activities.ContextProviderFactory.newInstance(contextProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectIntegratedProfiles(instance, integratedProfilesProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectPersistenceFacade(instance, cloudRequestRepositoryProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectReportHandler(instance, reportRepositoryProvider.get());
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectSettingHandler(instance,
                                    new ch.evvarix.nfcapp.ui.activities.ReleaseCodeButtonStateImpl(applicationPreferencesProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectUnitTranslationProvider(instance,
                                    new UnitResourceMapper(contextProvider.get()));
                        });
        // The transmit screen's write command is a new ConfigWriteController on the shared
        // session, posting its results through the handler.
        factories.put(ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivity.class, () ->
                (AndroidInjector.Factory<ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivity>) activity -> instance -> {
                    injectConverterBaseActivity(instance);
                    ch.evvarix.nfcapp.ui.activities.NfcActivityInjector.injectWriteConfigurationCommand(instance, new app.device.command.ConfigWriteController(
                            nfcDeviceSessionProvider.get(), applicationPreferencesProvider.get(), commandExecutorProvider.get(),
                            handlerProvider.get()::post, backgroundExecutorProvider.get(), configurationListenerProvider.get()));
                    ch.evvarix.nfcapp.ui.activities.AssistantTransmitActivityInjector.injectCloudService(instance, cloudRequestBuilderProvider.get());
                });
        // The calibration controller gets a new cyclic updater, so its reads and writes are not
        // shared with other screens.
        factories.put(ch.evvarix.nfcapp.ui.activities.CalibrationActivity.class, () ->
                (app.injection.CalibrationActivityInjector.CalibrationActivityInjectorBuilder) activity ->
                        (app.injection.CalibrationActivityInjector) instance -> {
                            injectInputActivity(instance);
                            ch.evvarix.nfcapp.ui.activities.CalibrationActivityInjector.injectEventLogHandler(instance, assistantEventLogEventHandlerProvider.get());
                            ch.evvarix.nfcapp.ui.activities.CalibrationActivityInjector.injectCalibration(instance,
                                    new ch.evvarix.nfcapp.ui.activities.CalibrationController(configurationFactoryProvider.get(),
                                            cyclicConfigurationUpdater(), unitConverterProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.CalibrationActivityInjector.injectCloudRequestFactory(instance, cloudRequestBuilderProvider.get());
                            ch.evvarix.nfcapp.ui.activities.CalibrationActivityInjector.injectDeviceProfileFactory(instance, deviceProfileFactoryProvider.get());
                        });
        // The device reset controller is built around the activity itself, with the started
        // network monitor and the cached request executor.
        factories.put(ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity.class, () ->
                (app.injection.CloudDeviceResetActivityInjector.CloudDeviceResetActivityInjectorBuilder) activity ->
                        (app.injection.CloudDeviceResetActivityInjector) instance -> {
                            injectBaseDeviceActivity(instance);
                            instance.cloudDeviceResetController = new app.devicereset.CloudDeviceResetControllerImpl(instance,
                                    cloudInitializerProvider.get(), cloudConnectorFactoryProvider.get(),
                                    cloudRequestExecutorProvider.get(), assistantEventLogEventHandlerProvider.get());
                        });
        // Like the other device workflows, it gets the base device members first, then a
        // controller on a new cyclic updater.
        factories.put(ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity.class, () ->
                (app.injection.ResetAndRestartActivityInjector.ResetAndRestartActivityInjectorBuilder) activity ->
                        (app.injection.ResetAndRestartActivityInjector) instance -> {
                            injectBaseDeviceActivity(instance);
                            instance.resetController = new ch.evvarix.nfcapp.ui.activities.resetandrestart.impl.ResetAndRestartControllerImpl(
                                    instance, cloudInitializerProvider.get(), cloudConnectorFactoryProvider.get(),
                                    cyclicConfigurationUpdater(), assistantEventLogEventHandlerProvider.get());
                        });
        // The presenter shares the display mapper and unit converter bindings with the
        // configuration views, but gets its own cyclic updater.
        factories.put(ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity.class, () ->
                (app.injection.TrendingActivityInjector.TrendingActivityInjectorBuilder) activity ->
                        (app.injection.TrendingActivityInjector) instance -> {
                            injectInputActivity(instance);
                            instance.trendingImpl = new app.trending.TrendingPresenter(cyclicConfigurationUpdater(),
                                    displayValueMapperProvider.get(), unitConverterProvider.get(), configurationFactoryProvider.get());
                            instance.assistantEventLogEventHandler = assistantEventLogEventHandlerProvider.get();
                        });
        // The configuration view is wrapped in DoubleCheck.lazy. It is built on its first get,
        // with this activity's resources, and then kept.
        factories.put(ch.evvarix.nfcapp.ui.activities.ConfigurationActivity.class, () ->
                (app.injection.ConfigurationActivityInjector.ConfigurationActivityInjectorBuilder) activity ->
                        (app.injection.ConfigurationActivityInjector) instance -> {
                            injectBaseActivity(instance);
                            app.mp.SessionMembersInjector.injectPreferences(instance, preferencesProvider.get());
                            app.mp.SessionMembersInjector.injectNfcDeviceComManager(instance, nfcDeviceSessionProvider.get());
                            ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                            ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector.injectCloudConnectorFactory(instance, cloudConnectorFactoryProvider.get());
                            ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector.injectConfigurableMenuOptionDelegate(instance,
                                    new ch.evvarix.nfcapp.ui.activities.ConfigurableMenuHandler(deviceProfileFactoryProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector.injectInputMethodManager(instance,
                                    app.di2.InputMethodManagerFactory.provide(appModule, contextProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector.injectLoginHandler(instance,
                                    new ch.evvarix.nfcapp.ui.activities.CloudMenuHandler(cloudConnectorFactoryProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector.injectTextExtractor(instance,
                                    new app.ui.ConfigurationExporter(contextProvider.get(), unitConverterProvider.get()));
                            ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector.injectUi(instance,
                                    DoubleCheck.lazy(() -> configurationUi(instance)));
                        });
        // The ownership controller gets a new all-properties reader. The JavaScript executor and
        // resolver are set separately for the screen's own use.
        factories.put(ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity.class, () ->
                (app.injection.DigitalOwnershipWorkflowActivityInjector.DigitalOwnershipWorkflowActivityInjectorBuilder) activity ->
                        (app.injection.DigitalOwnershipWorkflowActivityInjector) instance -> {
                            injectBaseDeviceActivity(instance);
                            instance.digitalOwnershipWorkflowController = new workflow.DigitalOwnershipWorkflowControllerImpl(instance,
                                    cloudInitializerProvider.get(), cloudConnectorFactoryProvider.get(),
                                    allPropertiesReader(),
                                    assistantEventLogEventHandlerProvider.get());
                            instance.javaScriptExecutor = javaScriptExecutorProvider.get();
                            instance.javaScriptInputMapPreparation = propertyValueResolverProvider.get();
                            instance.bus = busProvider.get();
                        });
        // The report controller reads through the cached report repository.
        factories.put(ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity.class, () ->
                (app.injection.ShowReportsActivityInjector.ShowReportsActivityInjectorBuilder) activity ->
                        (app.injection.ShowReportsActivityInjector) instance -> {
                            injectBaseDeviceActivity(instance);
                            instance.showReportController = new report.controller.ShowReportsControllerImpl(instance,
                                    cloudInitializerProvider.get(), cloudConnectorFactoryProvider.get(), reportRepositoryProvider.get(),
                                    assistantEventLogEventHandlerProvider.get());
                            instance.bus = busProvider.get();
                        });
        // The presenter gets both a cyclic updater and an all-properties reader, each new, and
        // posts through the shared handler.
        factories.put(ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity.class, () ->
                (app.injection.QuataDorActivityInjector.QuataDorActivityInjectorBuilder) activity ->
                        (app.injection.QuataDorActivityInjector) instance -> {
                            injectMidBaseActivity(instance);
                            instance.midController = new quatador.QuataDorPresenter(instance, cloudInitializerProvider.get(),
                                    cloudConnectorFactoryProvider.get(), cloudRequestExecutorProvider.get(), busProvider.get(),
                                    cyclicConfigurationUpdater(), allPropertiesReader(),
                                    handlerProvider.get(), new CloudUserMetadata(cloudConnectorFactoryProvider.get()),
                                    assistantEventLogEventHandlerProvider.get());
                        });
        // This controller has no cyclic updater. It works through the request executor and the
        // report repository.
        factories.put(ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity.class, () ->
                (app.injection.ZalveNixActivityInjector.ZalveNixActivityInjectorBuilder) activity ->
                        (app.injection.ZalveNixActivityInjector) instance -> {
                            injectMidBaseActivity(instance);
                            instance.midController = new app.zalvenix.ZalveNixController(instance, cloudInitializerProvider.get(),
                                    cloudConnectorFactoryProvider.get(), cloudRequestExecutorProvider.get(), busProvider.get(),
                                    reportRepositoryProvider.get(), new CloudUserMetadata(cloudConnectorFactoryProvider.get()),
                                    assistantEventLogEventHandlerProvider.get());
                        });
        // The workflow controller gets a new cyclic updater and the shared bus.
        factories.put(ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity.class, () ->
                (app.injection.ConfigurableWorkflowActivityInjector.ConfigurableWorkflowActivityInjectorBuilder) activity ->
                        (app.injection.ConfigurableWorkflowActivityInjector) instance -> {
                            injectBaseDeviceActivity(instance);
                            instance.configurableWorkflowController = new controllers.ConfigurableWorkflowControllerImpl(instance,
                                    cloudInitializerProvider.get(), cloudConnectorFactoryProvider.get(),
                                    assistantEventLogEventHandlerProvider.get(),
                                    cyclicConfigurationUpdater());
                            instance.bus = busProvider.get();
                        });
        // Besides the usual controller arguments, it gets the release code registry and the cached
        // profile file loader.
        factories.put(ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity.class, () ->
                (app.injection.SimpleCommissioningActivityInjector.SimpleCommissioningActivityInjectorBuilder) activity ->
                        (app.injection.SimpleCommissioningActivityInjector) instance -> {
                            injectBaseDeviceActivity(instance);
                            instance.simpleCommissioningController = new ch.evvarix.nfcapp.ui.activities.simplecommissioning.impl.SimpleCommissioningControllerImpl(
                                    instance, cloudInitializerProvider.get(), cloudConnectorFactoryProvider.get(),
                                    cyclicConfigurationUpdater(),
                                    assistantEventLogEventHandlerProvider.get(), releaseCodeRegistryProvider.get(),
                                    profileFileLoaderProvider.get());
                        });
        // The presenter gets the cached profile factory as well as a new cyclic updater.
        factories.put(ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.PrJrQrCommissioningActivity.class, () ->
                (app.injection.PrJrQrCommissioningActivityInjector.PrJrQrCommissioningActivityInjectorBuilder) activity ->
                        (app.injection.PrJrQrCommissioningActivityInjector) instance -> {
                            injectBaseDeviceActivity(instance);
                            instance.controller = new app.commissioning.PrJrQrCommissioningPresenter(instance,
                                    cloudInitializerProvider.get(), cloudConnectorFactoryProvider.get(),
                                    assistantEventLogEventHandlerProvider.get(),
                                    cyclicConfigurationUpdater(),
                                    deviceProfileFactoryProvider.get());
                        });
        return factories;
    }

    /** A screen's configuration view on the app's configuration model, its buttons resolved by ButtonActionResolver. */
    private ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl configurationUi(Activity activity) {
        // Each call takes a new configuration model from configurationUiProvider and the
        // activity's own resources. The cloud model reads the report repository and profile
        // factory providers.
        return ch.evvarix.nfcapp.ui.activities.ConfigurationUiFactory.newInstance(activity, configurationUiProvider.get(),
                unitConverterProvider.get(), applicationPreferencesProvider.get(),
                ch.evvarix.nfcapp.ui.activities.CloudModelFactory.create(reportRepositoryProvider, deviceProfileFactoryProvider).get(),
                ch.evvarix.nfcapp.ui.activities.ResourcesFactory.provide(activity.getResources()),
                new reusable.text.ReusableTextComponentProvider(new reusable.text.ReusableTextComponentStore(contextProvider.get())),
                profileFileLoaderProvider.get(), deviceProfileFactoryProvider.get());
    }

    /** One read of all of a device's properties (the ownership and MID activation screens). */
    private app.device.command.AllPropertiesReader allPropertiesReader() {
        // A new reader on each call, with the handler's post as its listener executor and the
        // shared command and background executors.
        return new app.device.command.AllPropertiesReader(nfcDeviceSessionProvider.get(), configurationListenerProvider.get(),
                commandExecutorProvider.get(), handlerProvider.get()::post, backgroundExecutorProvider.get());
    }

    /** The cyclic reads and writes of one device screen (AppModule.provideCyclicConfigurationUpdater). */
    private app.device.command.CyclicConfigurationUpdater cyclicConfigurationUpdater() {
        // A new updater on each call, so every screen that asks has its own. It runs on a
        // scheduled executor made from the shared scheduler.
        return appModule.provideCyclicConfigurationUpdater(nfcDeviceSessionProvider.get(), handlerProvider.get(),
                app.di2.ScheduledExecutorServiceFactory.provideInstance(executorModule, schedulerProvider.get()),
                configurationFactoryProvider.get());
    }

    /**
     * InputActivity's members (InputActivityInjector) on top of the device screens' ones: its configuration view is
     * made when the screen first asks for it.
     */
    private void injectInputActivity(ch.evvarix.nfcapp.ui.activities.InputActivity instance) {
        // The converter screen members come first, then InputActivity's own.
        injectConverterBaseActivity(instance);
        ch.evvarix.nfcapp.ui.activities.InputActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
        ch.evvarix.nfcapp.ui.activities.InputActivityInjector.injectInputMethodManager(instance,
                app.di2.InputMethodManagerFactory.provide(appModule, contextProvider.get()));
        // Lazy, so the configuration view is built only when the screen first asks for it. It then
        // stays bound to this instance.
        ch.evvarix.nfcapp.ui.activities.InputActivityInjector.injectLazyConfigurationUi(instance, DoubleCheck.lazy(() -> configurationUi(instance)));
    }

    /** The device workflow screens' members: InputActivity's and BaseDeviceActivity's own. */
    private void injectBaseDeviceActivity(statecontrol.BaseDeviceActivity instance) {
        // InputActivity's members first, then three fields set straight on the workflow screen.
        injectInputActivity(instance);
        instance.profileFactory = deviceProfileFactoryProvider.get();
        instance.applicationPreferences = applicationPreferencesProvider.get();
        instance.cloudRequestFactory = cloudRequestBuilderProvider.get();
    }

    /** The MID screens (QuataDorActivity, ZalveNixActivity): the device screens' members and MidBaseActivity's own. */
    private void injectMidBaseActivity(app.mid.MidBaseActivity instance) {
        // All the device workflow members, then the logout manager and unit converter.
        injectBaseDeviceActivity(instance);
        instance.logoutHandler = cloudLogoutManagerProvider.get();
        instance.unitConverter = unitConverterProvider.get();
    }

    /** What every screen of BaseActivity gets (SettingsActivityInjector's BaseActivity members). */
    private void injectBaseActivity(ch.evvarix.nfcapp.ui.activities.BaseActivity instance) {
        // The action bar handler is new for each screen, over the shared connector and logout
        // manager.
        ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectActionBarHandler(instance,
                new ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl(cloudConnectorFactoryProvider.get(), cloudLogoutManagerProvider.get()));
        ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectEventBus(instance, busProvider.get());
        ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
    }

    /** The device screens' members: BaseActivity's, NfcActivity's session and ConverterBaseActivity's own. */
    private void injectConverterBaseActivity(ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity instance) {
        // The BaseActivity members come first, then the session members and the converter members.
        injectBaseActivity(instance);
        app.mp.SessionMembersInjector.injectPreferences(instance, preferencesProvider.get());
        app.mp.SessionMembersInjector.injectNfcDeviceComManager(instance, nfcDeviceSessionProvider.get());
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectBluetoothConverterConnectionHandler(instance, activityLifecycleConnector());
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectBluetoothConverterManager(instance, converterConnectionManagerProvider.get());
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectBluetoothConverterUpdateUi(instance, new ch.evvarix.nfcapp.ui.activities.ConverterFirmwareUpdater(
                instance, converterConnectionManagerProvider.get(), appModule.provideExecutorService()));
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectBluetoothSettingsHelper(instance, bluetoothPermissionCheckerProvider.get());
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectCloudStateUiHandler(instance, appModule.provideCloudStateUiHandler(
                cloudConnectorFactoryProvider.get(), applicationPreferencesProvider.get(), cloudInitializerProvider.get()));
        // The notice reads from the default shared preferences of the application context.
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectUserNotice(instance, new notice.UserNotice(null,
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(contextProvider.get())));
        // This is the vibrator form of ProgressEvent, so execute is the method the screen calls on
        // it.
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectVibrateCommand(instance, new app.device.command.ProgressEvent(vibratorProvider.get()));
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectProfileFactory(instance, deviceProfileFactoryProvider.get());
        ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector.injectVibrator(instance, vibratorProvider.get());
    }

    public static final class Builder implements di.AppComponent.Builder {
        private Application application;

        private Builder() {
        }

        @Override
        public Builder application(Application application) {
            // A null application is rejected right here with a NullPointerException.
            this.application = dagger.internal.Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public DaggerAppComponent build() {
            // If application was never called, build throws an IllegalStateException instead of
            // building the graph.
            dagger.internal.Preconditions.checkBuilderRequirement(application, Application.class);
            return new DaggerAppComponent(application);
        }
    }
}
