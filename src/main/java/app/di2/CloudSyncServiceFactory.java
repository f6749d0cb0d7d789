/*
 * Dagger factory assembling a CloudReportService. The constructor and create() only store the
 * module and the providers; nothing is resolved until get(). get() calls every provider's get() in
 * field order and passes the results to the static provide(). provide() forwards them by position
 * to AppModule.provideCloudReportService and wraps the result in checkNotNullFromProvides, so a
 * null return becomes a NullPointerException. Because parameters are matched only by position,
 * adding or reordering a dependency means updating the constructor, create(), provide() and get()
 * together.
 */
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
 * Supplies CloudReportService from AppModule.provideCloudReportService. It is the widest factory
 * here, with eleven dependencies plus the module.
 */
public final class CloudSyncServiceFactory implements dagger.internal.Factory<CloudReportService> {
  private final AppModule module;

  /**
   * Position one in the module call: the CloudConnectorFactory.
   */
  private final javax.inject.Provider<CloudConnectorFactory> factoryProvider;

  /**
   * Position two: the CloudRequestRepository.
   */
  private final javax.inject.Provider<CloudRequestRepository> profileProvider;

  /**
   * Position three: the ReportService.
   */
  private final javax.inject.Provider<ReportService> cloudProvider;

  /**
   * Position four: the Otto Bus.
   */
  private final javax.inject.Provider<com.squareup.otto.Bus> networkProvider;

  /**
   * Position five: the CloudRequestBuilder.
   */
  private final javax.inject.Provider<CloudRequestBuilder> connectorProvider;

  /**
   * Position six: the CloudInitializer, the same type CloudServiceFactory produces.
   */
  private final javax.inject.Provider<CloudInitializer> cloudServiceProvider;

  /**
   * Position seven: the Android Context.
   */
  private final javax.inject.Provider<Context> contextProvider;

  /**
   * Position eight: the DeviceDataSampleMapper.
   */
  private final javax.inject.Provider<DeviceDataSampleMapper> accountProvider;

  /**
   * Position nine: the ApplicationPreferences.
   */
  private final javax.inject.Provider<ApplicationPreferences> preferencesProvider;

  /**
   * Position ten: the CloudRequestEventLogger.
   */
  private final javax.inject.Provider<CloudRequestEventLogger> cloudImplProvider;

  /**
   * Last position: the AssistantEventLogEventHandler.
   */
  private final javax.inject.Provider<AssistantEventLogEventHandler> handlerProvider;

  public CloudSyncServiceFactory(AppModule module,
      javax.inject.Provider<CloudConnectorFactory> factoryProvider,
      javax.inject.Provider<CloudRequestRepository> profileProvider,
      javax.inject.Provider<ReportService> cloudProvider,
      javax.inject.Provider<com.squareup.otto.Bus> networkProvider,
      javax.inject.Provider<CloudRequestBuilder> connectorProvider,
      javax.inject.Provider<CloudInitializer> cloudServiceProvider,
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<DeviceDataSampleMapper> accountProvider,
      javax.inject.Provider<ApplicationPreferences> preferencesProvider,
      javax.inject.Provider<CloudRequestEventLogger> cloudImplProvider,
      javax.inject.Provider<AssistantEventLogEventHandler> handlerProvider) {
    // Only references are stored here; no dependency is created until get() runs.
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

  public static CloudSyncServiceFactory create(AppModule module,
      javax.inject.Provider<CloudConnectorFactory> factoryProvider,
      javax.inject.Provider<CloudRequestRepository> profileProvider,
      javax.inject.Provider<ReportService> cloudProvider,
      javax.inject.Provider<com.squareup.otto.Bus> networkProvider,
      javax.inject.Provider<CloudRequestBuilder> connectorProvider,
      javax.inject.Provider<CloudInitializer> cloudServiceProvider,
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<DeviceDataSampleMapper> accountProvider,
      javax.inject.Provider<ApplicationPreferences> preferencesProvider,
      javax.inject.Provider<CloudRequestEventLogger> cloudImplProvider,
      javax.inject.Provider<AssistantEventLogEventHandler> handlerProvider) {
    // Static alternative to the constructor, with the identical parameter list.
    return new CloudSyncServiceFactory(module, factoryProvider, profileProvider, cloudProvider, networkProvider, connectorProvider, cloudServiceProvider, contextProvider, accountProvider, preferencesProvider, cloudImplProvider, handlerProvider);
  }

  /**
   * Despite the Provider suffix, every parameter here is a resolved instance. They go to
   * provideCloudReportService in exactly the order received.
   */
  public static CloudReportService provide(AppModule instance,
      CloudConnectorFactory factoryProvider, CloudRequestRepository profileProvider,
      ReportService cloudProvider, com.squareup.otto.Bus networkProvider,
      CloudRequestBuilder connectorProvider, CloudInitializer cloudServiceProvider,
      Context contextProvider, DeviceDataSampleMapper accountProvider,
      ApplicationPreferences preferencesProvider, CloudRequestEventLogger cloudImplProvider,
      AssistantEventLogEventHandler handlerProvider) {
    // Arguments are forwarded without null checks; only the module's return value is checked.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideCloudReportService(factoryProvider, profileProvider, cloudProvider, networkProvider, connectorProvider, cloudServiceProvider, contextProvider, accountProvider, preferencesProvider, cloudImplProvider, handlerProvider));
  }

  @Override
  public CloudReportService get() {
    // Each get() queries all providers again, in field order. This factory caches nothing, so any
    // sharing of instances between calls comes from the providers' own scoping.
    return provide(module, factoryProvider.get(), profileProvider.get(), cloudProvider.get(), networkProvider.get(), connectorProvider.get(), cloudServiceProvider.get(), contextProvider.get(), accountProvider.get(), preferencesProvider.get(), cloudImplProvider.get(), handlerProvider.get());
  }
}
