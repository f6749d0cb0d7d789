/*
 * Yields the CloudRequestBuilder that AppModule.provideCloudReportService takes as its
 * requestBuilder argument. get() draws a DefaultCloudRequestBuilder from configProvider on each
 * call, so whether one builder is shared depends on that provider.
 */
package app.di2;

import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestBuilder;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Exposes DefaultCloudRequestBuilder as CloudRequestBuilder through AppModule.bindCloudRequestBuilder,
 * which returns its argument unchanged.
 */
public final class CloudConnectorBindingFactory implements Factory<CloudRequestBuilder> {
  private final AppModule module;

  /**
   * Despite its name, this provider supplies the DefaultCloudRequestBuilder instance, not any
   * configuration.
   */
  private final Provider<DefaultCloudRequestBuilder> configProvider;

  public CloudConnectorBindingFactory(AppModule module,
      Provider<DefaultCloudRequestBuilder> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public CloudRequestBuilder get() {
    return provideInstance(module, configProvider.get());
  }

  public static CloudConnectorBindingFactory create(AppModule module,
      Provider<DefaultCloudRequestBuilder> configProvider) {
    return new CloudConnectorBindingFactory(module, configProvider);
  }

  public static CloudRequestBuilder provideInstance(AppModule module,
      DefaultCloudRequestBuilder cloudServiceImpl) {
    // Throws NullPointerException only if configProvider yields null, since the bind method passes
    // its argument straight through.
    return checkNotNullFromProvides(module.bindCloudRequestBuilder(cloudServiceImpl));
  }
}
