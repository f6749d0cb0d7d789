package app.di2;

import android.content.Context;

import app.report.CloudReportService;
import app.cloud.store.CloudRequestRepository;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudInitializer;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleMapper;

/**
 * Supplies CloudReportService from AppModule.provideCloudCoordinator. It is the widest factory
 * here, with eleven dependencies plus the module.
 */
public final class CloudSyncServiceFactory implements c3.c_2<CloudReportService> {
  private final AppModule module;

  private final d3.a_2<CloudConnectorFactory> factoryProvider;

  private final d3.a_2<CloudRequestRepository> profileProvider;

  private final d3.a_2<ReportService> cloudProvider;

  private final d3.a_2<a3.b_2> networkProvider;

  private final d3.a_2<CloudRequestBuilder> connectorProvider;

  private final d3.a_2<CloudInitializer> cloudServiceProvider;

  private final d3.a_2<Context> contextProvider;

  private final d3.a_2<DeviceDataSampleMapper> accountProvider;

  private final d3.a_2<ApplicationPreferences> preferencesProvider;

  private final d3.a_2<CloudRequestEventLogger> cloudImplProvider;

  private final d3.a_2<AssistantEventLogEventHandler> handlerProvider;

  /**
   * Each argument is stored in the field of the same name; this order must match create and the
   * field order used in get().
   */
  public CloudSyncServiceFactory(AppModule module,
      d3.a_2<CloudConnectorFactory> factoryProvider,
      d3.a_2<CloudRequestRepository> profileProvider,
      d3.a_2<ReportService> cloudProvider,
      d3.a_2<a3.b_2> networkProvider,
      d3.a_2<CloudRequestBuilder> connectorProvider,
      d3.a_2<CloudInitializer> cloudServiceProvider,
      d3.a_2<Context> contextProvider, d3.a_2<DeviceDataSampleMapper> accountProvider,
      d3.a_2<ApplicationPreferences> preferencesProvider,
      d3.a_2<CloudRequestEventLogger> cloudImplProvider,
      d3.a_2<AssistantEventLogEventHandler> handlerProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
    this.profileProvider = profileProvider;
    this.cloudProvider = cloudProvider;
    this.networkProvider = networkProvider;
    this.connectorProvider = connectorProvider;
    this.cloudServiceProvider = cloudServiceProvider;
    this.contextProvider = contextProvider;
    this.accountProvider = accountProvider;
    this.preferencesProvider = preferencesProvider;
    this.cloudImplProvider = cloudImplProvider;
    this.handlerProvider = handlerProvider;
  }

  /**
   * Forwards its arguments unchanged, in the same order, to the constructor.
   */
  public static CloudSyncServiceFactory create(AppModule module,
      d3.a_2<CloudConnectorFactory> factoryProvider,
      d3.a_2<CloudRequestRepository> profileProvider,
      d3.a_2<ReportService> cloudProvider,
      d3.a_2<a3.b_2> networkProvider,
      d3.a_2<CloudRequestBuilder> connectorProvider,
      d3.a_2<CloudInitializer> cloudServiceProvider,
      d3.a_2<Context> contextProvider, d3.a_2<DeviceDataSampleMapper> accountProvider,
      d3.a_2<ApplicationPreferences> preferencesProvider,
      d3.a_2<CloudRequestEventLogger> cloudImplProvider,
      d3.a_2<AssistantEventLogEventHandler> handlerProvider) {
    return new CloudSyncServiceFactory(module, factoryProvider, profileProvider, cloudProvider, networkProvider, connectorProvider, cloudServiceProvider, contextProvider, accountProvider, preferencesProvider, cloudImplProvider, handlerProvider);
  }

  /**
   * Despite the Provider suffix, every parameter here is a resolved instance. They go to
   * provideCloudCoordinator in exactly the order received.
   */
  public static CloudReportService provide(AppModule instance,
      CloudConnectorFactory factoryProvider, CloudRequestRepository profileProvider,
      ReportService cloudProvider, a3.b_2 networkProvider,
      CloudRequestBuilder connectorProvider, CloudInitializer cloudServiceProvider,
      Context contextProvider, DeviceDataSampleMapper accountProvider,
      ApplicationPreferences preferencesProvider, CloudRequestEventLogger cloudImplProvider,
      AssistantEventLogEventHandler handlerProvider) {
    return c3.e_2.e(instance.provideCloudCoordinator(factoryProvider, profileProvider, cloudProvider, networkProvider, connectorProvider, cloudServiceProvider, contextProvider, accountProvider, preferencesProvider, cloudImplProvider, handlerProvider));
  }

  @Override
  public CloudReportService get() {
    return provide(module, factoryProvider.get(), profileProvider.get(), cloudProvider.get(), networkProvider.get(), connectorProvider.get(), cloudServiceProvider.get(), contextProvider.get(), accountProvider.get(), preferencesProvider.get(), cloudImplProvider.get(), handlerProvider.get());
  }
}
