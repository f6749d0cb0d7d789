/*
 * Each get() produces a new CloudUploader from the CloudConnectorFactory drawn from
 * factoryProvider, because AppModule.provideCloudUploader calls new. CloudHandlerFactory then
 * exposes that uploader as CloudHandler.
 */
package app.di2;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Builds CloudUploader from a CloudConnectorFactory through AppModule.provideCloudUploader.
 */
public final class CloudServiceImplFactory implements Factory<CloudUploader> {
  private final AppModule module;

  /**
   * Supplies the connector factory, the only input CloudUploader needs.
   */
  private final Provider<CloudConnectorFactory> factoryProvider;

  public CloudServiceImplFactory(AppModule module,
      Provider<CloudConnectorFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public CloudUploader get() {
    // Draws a connector factory on each call, so two get() calls may wrap different connector
    // factories if factoryProvider does not cache.
    return provideInstance(module, factoryProvider.get());
  }

  public static CloudServiceImplFactory create(AppModule module,
      Provider<CloudConnectorFactory> factoryProvider) {
    return new CloudServiceImplFactory(module, factoryProvider);
  }

  public static CloudUploader provideInstance(AppModule module,
      CloudConnectorFactory connectorFactory) {
    // provideCloudUploader returns the result of new, which is never null, so this check cannot
    // throw here.
    return checkNotNullFromProvides(module.provideCloudUploader(connectorFactory));
  }
}
