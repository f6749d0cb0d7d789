package app.di2;

import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestBuilder;

import providers.InstanceProvider;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

/**
 * Exposes DefaultCloudRequestBuilder as CloudRequestBuilder through AppModule.bindCloudConfig,
 * which returns its argument unchanged.
 */
public final class CloudConnectorBindingFactory implements InstanceSource<CloudRequestBuilder> {
  private final AppModule module;

  private final InstanceProvider<DefaultCloudRequestBuilder> configProvider;

  public CloudConnectorBindingFactory(AppModule module,
      InstanceProvider<DefaultCloudRequestBuilder> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public CloudRequestBuilder get() {
    return provideInstance(module, configProvider.get());
  }

  public static CloudConnectorBindingFactory create(AppModule module,
      InstanceProvider<DefaultCloudRequestBuilder> configProvider) {
    return new CloudConnectorBindingFactory(module, configProvider);
  }

  /**
   * The null check covers the bound value, which is the same object as the argument.
   */
  public static CloudRequestBuilder provideInstance(AppModule module,
      DefaultCloudRequestBuilder cloudServiceImpl) {
    return checkNotNull(module.bindCloudConfig(cloudServiceImpl));
  }
}
