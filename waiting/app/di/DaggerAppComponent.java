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
import app.di2.ProfileLoaderFactory;
import app.di2.ProfileRepositoryFactory;
import app.di2.ProfileSettingsFactory;
import app.di2.ProfileSourceFactory;
import app.di2.ProfileStoreFactory;
import app.di2.SettingsFactory;
import app.di2.SettingsFactory2;
import app.di2.VibratorFactory;
import app.device.command.ProfiledDeviceController;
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
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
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
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivityInjector;
import ch.evvarix.nfcapp.ui.activities.CloudMenuHandler;
import ch.evvarix.nfcapp.ui.activities.CloudStateUiHandler;
import ch.evvarix.nfcapp.ui.activities.ConverterFirmwareUpdater;
import ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivityInjector;
import ch.evvarix.nfcapp.ui.activities.ScanActivityInjector;
import ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivityInjector;
import ch.evvarix.nfcapp.ui.activities.StartUpActivity;
import ch.evvarix.nfcapp.ui.activities.StartUpActivityInjector;
import ch.evvarix.nfcapp.ui.activities.StatusHandler;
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

    private final AppModule appModule = new AppModule();
    private final app.injection2.AppModule nfcModule = new app.injection2.AppModule();
    private final ExecutorModule executorModule = new ExecutorModule();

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
    private final Provider<PropertyValueResolver> propertyValueResolverProvider;
    private final Provider<UnitConverter> unitConverterProvider;
    private final Provider<DisplayValueMapper> displayValueMapperProvider;
    private final Provider<ConfigurationUi> configurationUiProvider;
    private final Provider<ConfigurationListener> configurationListenerProvider;
    private final Provider<CloudRequestBuilder> cloudRequestBuilderProvider;
    private final Provider<AssistantEventLogEventHandler> assistantEventLogEventHandlerProvider;

    private DaggerAppComponent(Application application) {
        contextProvider = InstanceFactory.create(application.getApplicationContext());
        busProvider = DoubleCheck.provider(SettingsFactory2.create(appModule));
        bluetoothAdapterProvider = DoubleCheck.provider(BluetoothAdapterFactory.create(appModule));
        locationManagerProvider = LocationManagerFactory.create(appModule, contextProvider);
        vibratorProvider = VibratorFactory.create(appModule, contextProvider);
        handlerProvider = DoubleCheck.provider(HandlerFactory.create(executorModule));
        schedulerProvider = DoubleCheck.provider(ListeningScheduledExecutorServiceFactory.create(executorModule));
        commandExecutorProvider = ListeningExecutorServiceFactory.create(executorModule, schedulerProvider);
        backgroundExecutorProvider = ExecutorFromSchedulerFactory.create(executorModule, schedulerProvider);
        integratedProfilesProvider = ProfileCatalogFactory.create(appModule);
        applicationPreferencesProvider = DoubleCheck.provider(ApplicationPreferencesFactory.create(appModule,
                contextProvider, bluetoothAdapterProvider, busProvider, integratedProfilesProvider));
        preferencesProvider = DoubleCheck.provider(
                () -> new Preferences(contextProvider.get(), applicationPreferencesProvider.get()));
        debugPermissionCheckerProvider = DoubleCheck.provider(
                () -> appModule.provideProfileStorage(applicationPreferencesProvider.get()));
        deviceProfileFactoryProvider = DoubleCheck.provider(() -> new DeviceProfileFactory(
                ProfileFactory.create(appModule, () -> new ProfileSourceProvider(contextProvider.get(),
                        applicationPreferencesProvider.get(), new SafTools(contextProvider.get()))).get(),
                integratedProfilesProvider.get(), appModule.provideProfileRepository(), new UiProfileImportRegistry(new UnitResourceMapper(contextProvider.get()))));
        configurationFactoryProvider = DoubleCheck.provider(
                () -> new ConfigurationFactory(contextProvider.get(), deviceProfileFactoryProvider.get()));
        demoModeSettingsProvider = DoubleCheck.provider(DemoModeSettings::new);
        releaseCodeRegistryProvider = ProfileSourceFactory.create(appModule,
                () -> new DefaultReleaseCodeRegistry(applicationPreferencesProvider.get(), deviceProfileFactoryProvider.get()));
        cloudConnectorFactoryProvider = DoubleCheck.provider(CloudConnectorFactory::new);
        javaScriptExecutorProvider = SettingsFactory.create(appModule);
        Provider<JavaScriptMetadata> javaScriptMetadataProvider = ProfileStoreFactory.create(appModule,
                releaseCodeRegistryProvider, applicationPreferencesProvider,
                () -> new CloudUserMetadata(cloudConnectorFactoryProvider.get()));
        propertyValueResolverProvider = () -> new PropertyValueResolver(javaScriptMetadataProvider.get());
        unitConverterProvider = ProfileLoaderFactory.create(appModule, () -> new UnitConverterImpl(
                ProfileSettingsFactory.create(appModule, applicationPreferencesProvider).get(),
                new UnitResourceMapper(contextProvider.get())));
        displayValueMapperProvider = () -> new DisplayValueMapper(javaScriptExecutorProvider.get(),
                unitConverterProvider.get(), propertyValueResolverProvider.get());
        configurationUiProvider = DoubleCheck.provider(() -> new ConfigurationUiModelImpl(contextProvider.get(),
                deviceProfileFactoryProvider.get(), displayValueMapperProvider.get(), releaseCodeRegistryProvider.get(),
                new app.display.VisibilityCalculator(javaScriptExecutorProvider.get(), propertyValueResolverProvider.get()),
                new app.display.HealthStatusCalculator(displayValueMapperProvider.get(), javaScriptExecutorProvider.get(),
                        propertyValueResolverProvider.get()),
                javaScriptExecutorProvider.get(), propertyValueResolverProvider.get()));
        configurationListenerProvider = ProfileRepositoryFactory.create(appModule,
                () -> new app.display.DisplayValueApplier(configurationUiProvider.get(), displayValueMapperProvider.get()));
        cloudRequestBuilderProvider = DoubleCheck.provider(CloudConnectorBindingFactory.create(appModule,
                () -> new DefaultCloudRequestBuilder(
                        ActivityBoundFactory.create(HealthStatusUiFactory.create(appModule,
                                () -> new HealthStatusProviderImpl(configurationUiProvider.get()))).get(),
                        configurationFactoryProvider.get(), cloudConnectorFactoryProvider.get())));
        assistantEventLogEventHandlerProvider = DoubleCheck.provider(AssistantEventLogEventHandlerFactory.create(appModule,
                new AssistantEventLogEventHandlerImplFactory(
                        new AnalyticsPublisherFactory(cloudRequestBuilderProvider, busProvider),
                        preferencesProvider, contextProvider, cloudConnectorFactoryProvider)));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(EvvarixAssistantApplication app) {
        app.activityDispatchingAndroidInjector = DispatchingAndroidInjector_Factory.newInstance(
                androidInjectorFactories(), Collections.emptyMap());
        app.applicationPreferences = applicationPreferencesProvider.get();
        app.assistantEventLogEventHandler = assistantEventLogEventHandlerProvider.get();
        app.bluetoothConverterConnectionHandler = activityLifecycleConnector();
        app.nfcDispatcherHelper = new NfcDispatcherHelper();
        app.debugPermissionChecker = debugPermissionCheckerProvider.get();
        app.applicationConfigurator = applicationConfigurator();
        app.logConfigurator = new LoggingInitializer(contextProvider.get(),
                applicationPreferencesProvider.get(), debugPermissionCheckerProvider.get());
    }

    @Override
    public ReportService getCloudRequestExecutor() {
        return null;
    }

    private ApplicationConfigurator applicationConfigurator() {
        ApplicationConfigurator configurator = new ApplicationConfigurator();
        configurator.keyStoreFactory = KeyStoreLoaderFactory.newInstance(contextProvider.get());
        configurator.assistantEventLogEventHandler = assistantEventLogEventHandlerProvider.get();
        return configurator;
    }

    private ActivityLifecycleConnector activityLifecycleConnector() {
        return null;
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> androidInjectorFactories() {
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> factories = new HashMap<>();
        factories.put(StartUpActivity.class, () ->
                (app.injection.StartUpActivityInjector.StartUpActivityInjectorBuilder) activity ->
                        (app.injection.StartUpActivityInjector) instance -> {
                            StartUpActivityInjector.injectProfileFactory(instance, deviceProfileFactoryProvider.get());
                            StartUpActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                        });
        factories.put(AssistantScanActivity.class, () ->
                (AndroidInjector.Factory<AssistantScanActivity>) activity -> instance -> {
                    injectBaseActivity(instance);
                    SessionMembersInjector.injectPrimary(instance, preferencesProvider.get());
                    SessionMembersInjector.injectSecondary(instance, null);
                    injectConverterBaseActivity(instance);
                    ScanActivityInjector.injectConfigurationFactory(instance, configurationFactoryProvider.get());
                    ScanActivityInjector.injectProfileService(instance, demoModeSettingsProvider.get());
                    ScanActivityInjector.injectService(instance, configurationListenerProvider.get());
                    ScanActivityInjector.injectService2(instance, null);
                    AssistantScanActivityInjector.injectCloudService(instance, cloudRequestBuilderProvider.get());
                    AssistantScanActivityInjector.injectDeviceService(instance, new CloudMenuHandler(cloudConnectorFactoryProvider.get()));
                    AssistantScanActivityInjector.injectCloudClient(instance, null);
                    AssistantScanActivityInjector.injectService1(instance, null);
                });
        factories.put(RequestDebugPermissionsActivity.class, () ->
                (app.injection.RequestDebugPermissionsActivityInjector.RequestDebugPermissionsActivityInjectorBuilder) activity ->
                        (app.injection.RequestDebugPermissionsActivityInjector) instance ->
                                RequestDebugPermissionsActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get()));
        factories.put(ShowLogActivity.class, () ->
                (app.injection.ShowLogActivityInjector.ShowLogActivityInjectorBuilder) activity ->
                        (app.injection.ShowLogActivityInjector) instance -> {
                            injectBaseActivity(instance);
                            ShowLogActivityInjector.injectSafTools(instance, new SafTools(contextProvider.get()));
                        });
        return factories;
    }

    private void injectBaseActivity(ch.evvarix.nfcapp.ui.activities.BaseActivity instance) {
        SettingsActivityInjector.injectHandler(instance, statusHandler());
        SettingsActivityInjector.injectListener(instance, busProvider.get());
        SettingsActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
    }

    private void injectConverterBaseActivity(ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity instance) {
        DeviceActivityInjector.injectService1(instance, activityLifecycleConnector());
        DeviceActivityInjector.injectProfileFactory(instance, deviceProfileFactoryProvider.get());
        DeviceActivityInjector.injectVibrator(instance, vibratorProvider.get());
    }

    private StatusHandler statusHandler() {
        return null;
    }

    public static final class Builder implements di.AppComponent.Builder {
        private Application application;

        private Builder() {
        }

        @Override
        public Builder application(Application application) {
            this.application = dagger.internal.Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public DaggerAppComponent build() {
            dagger.internal.Preconditions.checkBuilderRequirement(application, Application.class);
            return new DaggerAppComponent(application);
        }
    }
}
