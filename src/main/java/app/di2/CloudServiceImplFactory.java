package app.di2;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

import providers.InstanceProvider;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

/**
 * Builds CloudUploader from a CloudConnectorFactory through AppModule.provideCloudServiceImpl.
 */
public final class CloudServiceImplFactory implements InstanceSource<CloudUploader> {
  private final AppModule module;

  private final InstanceProvider<CloudConnectorFactory> factoryProvider;

  public CloudServiceImplFactory(AppModule module,
      InstanceProvider<CloudConnectorFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public CloudUploader get() {
    // Each call constructs a new CloudUploader; sharing one depends on caching outside this class.
    return provideInstance(module, factoryProvider.get());
  }

  public static CloudServiceImplFactory create(AppModule module,
      InstanceProvider<CloudConnectorFactory> factoryProvider) {
    return new CloudServiceImplFactory(module, factoryProvider);
  }

  public static CloudUploader provideInstance(AppModule module,
      CloudConnectorFactory connectorFactory) {
    // A null uploader is rejected.
    return checkNotNull(module.provideCloudServiceImpl(connectorFactory));
  }
}
