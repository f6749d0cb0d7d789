package app.di;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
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

import app.core.DebugPermissionChecker;
import app.core.Preferences;
import app.di2.AppModule;
import app.di2.ApplicationPreferencesFactory;
import app.di2.AssistantEventLogEventHandlerFactory;
import app.di2.BluetoothAdapterFactory;
import app.di2.CloudConnectorBindingFactory;
import app.di2.ExecutorFromSchedulerFactory;
import app.di2.ExecutorModule;
import app.di2.HandlerFactory;
import app.di2.ListeningExecutorServiceFactory;
import app.di2.ListeningScheduledExecutorServiceFactory;
import app.di2.LocationManagerFactory;
import app.di2.ProfileCatalogFactory;
import app.di2.SettingsFactory2;
import app.di2.VibratorFactory;
import app.gateway.ActivityLifecycleConnector;
import app.injection.StartUpActivityInjector.StartUpActivityInjectorBuilder;
import app.nfc.NfcDispatcherHelper;
import ch.ergon.android.util.LoggingInitializer;
import ch.evvarix.nfcapp.analytics.AnalyticsPublisherFactory;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerImplFactory;
import ch.evvarix.nfcapp.application.ApplicationConfigurator;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.impl.KeyStoreLoaderFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource;
import ch.evvarix.nfcapp.ui.activities.StartUpActivity;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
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

    private final Application application;
    private final AppModule appModule = new AppModule();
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
    private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
    private final Provider<CloudRequestBuilder> cloudRequestBuilderProvider;
    private final Provider<AssistantEventLogEventHandler> assistantEventLogEventHandlerProvider;
    private final Provider<ActivityLifecycleConnector> activityLifecycleConnectorProvider;
    private final Provider<ReportService> cloudRequestExecutorProvider;

    private DaggerAppComponent(Application application) {
        this.application = application;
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
        deviceProfileFactoryProvider = DoubleCheck.provider(
                () -> new DeviceProfileFactory(contextProvider.get(), applicationPreferencesProvider.get()));
        cloudConnectorFactoryProvider = DoubleCheck.provider(CloudConnectorFactory::new);
        cloudRequestBuilderProvider = DoubleCheck.provider(CloudConnectorBindingFactory.create(appModule,
                () -> new ch.evvarix.nfcapp.cloud.DefaultCloudRequestBuilder(null, null, cloudConnectorFactoryProvider.get())));
        assistantEventLogEventHandlerProvider = DoubleCheck.provider(AssistantEventLogEventHandlerFactory.create(appModule,
                new AssistantEventLogEventHandlerImplFactory(
                        new AnalyticsPublisherFactory(cloudRequestBuilderProvider, busProvider),
                        preferencesProvider, contextProvider, cloudConnectorFactoryProvider)));
        activityLifecycleConnectorProvider = DoubleCheck.provider(() -> null);
        cloudRequestExecutorProvider = DoubleCheck.provider(() -> null);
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
        app.bluetoothConverterConnectionHandler = activityLifecycleConnectorProvider.get();
        app.nfcDispatcherHelper = new NfcDispatcherHelper();
        app.debugPermissionChecker = debugPermissionCheckerProvider.get();
        app.applicationConfigurator = applicationConfigurator();
        app.logConfigurator = new LoggingInitializer(contextProvider.get(),
                applicationPreferencesProvider.get(), debugPermissionCheckerProvider.get());
    }

    @Override
    public ReportService getCloudRequestExecutor() {
        return cloudRequestExecutorProvider.get();
    }

    private ApplicationConfigurator applicationConfigurator() {
        ApplicationConfigurator configurator = new ApplicationConfigurator();
        configurator.keyStoreFactory = KeyStoreLoaderFactory.newInstance(contextProvider.get());
        configurator.assistantEventLogEventHandler = assistantEventLogEventHandlerProvider.get();
        return configurator;
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> androidInjectorFactories() {
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> factories = new HashMap<>();
        factories.put(StartUpActivity.class, () -> (StartUpActivityInjectorBuilder) activity ->
                (app.injection.StartUpActivityInjector) instance -> {
                    ch.evvarix.nfcapp.ui.activities.StartUpActivityInjector.injectProfileFactory(instance, deviceProfileFactoryProvider.get());
                    ch.evvarix.nfcapp.ui.activities.StartUpActivityInjector.injectPreferences(instance, applicationPreferencesProvider.get());
                });
        return factories;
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
