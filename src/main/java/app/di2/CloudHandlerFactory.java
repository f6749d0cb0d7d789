/*
 * Yields the CloudHandler argument of AppModule.provideCloudRequestPolicyImpl. The chain runs from
 * CloudConnectorFactory to a new CloudUploader in CloudServiceImplFactory, then through
 * bindCloudHandler to this interface, then into the request policy.
 */
package app.di2;

import ch.evvarix.nfcapp.cloud.CloudHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Binds CloudUploader to CloudHandler. bindCloudHandler returns the same object it receives.
 */
public final class CloudHandlerFactory implements Factory<CloudHandler> {
  private final AppModule module;

  private final Provider<CloudUploader> connectorProvider;

  public CloudHandlerFactory(AppModule module, Provider<CloudUploader> connectorProvider) {
    this.module = module;
    this.connectorProvider = connectorProvider;
  }

  @Override
  public CloudHandler get() {
    // Each get() draws from connectorProvider. If that is CloudServiceImplFactory without caching,
    // each call yields a distinct uploader.
    return provideInstance(module, connectorProvider.get());
  }

  public static CloudHandlerFactory create(AppModule module,
      Provider<CloudUploader> connectorProvider) {
    return new CloudHandlerFactory(module, connectorProvider);
  }

  public static CloudHandler provideInstance(AppModule module,
      CloudUploader cloudServiceImpl) {
    // Throws NullPointerException only if connectorProvider yields null.
    return checkNotNullFromProvides(module.bindCloudHandler(cloudServiceImpl));
  }
}
