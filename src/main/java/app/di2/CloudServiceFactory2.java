package app.di2;

import ch.evvarix.nfcapp.cloud.CloudHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

import providers.InstanceProvider;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

/**
 * Binds CloudUploader to CloudHandler. bindCloudService returns the same object it receives.
 */
public final class CloudServiceFactory2 implements InstanceSource<CloudHandler> {
  private final AppModule module;

  private final InstanceProvider<CloudUploader> connectorProvider;

  public CloudServiceFactory2(AppModule module, InstanceProvider<CloudUploader> connectorProvider) {
    this.module = module;
    this.connectorProvider = connectorProvider;
  }

  @Override
  public CloudHandler get() {
    // The uploader is fetched from the provider on every call.
    return provideInstance(module, connectorProvider.get());
  }

  public static CloudServiceFactory2 create(AppModule module,
      InstanceProvider<CloudUploader> connectorProvider) {
    return new CloudServiceFactory2(module, connectorProvider);
  }

  public static CloudHandler provideInstance(AppModule module,
      CloudUploader cloudServiceImpl) {
    // A null binding is rejected.
    return checkNotNull(module.bindCloudService(cloudServiceImpl));
  }
}
