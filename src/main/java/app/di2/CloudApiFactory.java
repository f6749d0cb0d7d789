package app.di2;

import ch.evvarix.nfcapp.cloud.CloudRequestPolicy;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestPolicyImpl;

import providers.InstanceProvider;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

/**
 * Binds CloudRequestPolicyImpl to CloudRequestPolicy. bindCloudApi returns the same object it
 * receives.
 */
public final class CloudApiFactory implements InstanceSource<CloudRequestPolicy> {
  private final AppModule module;

  private final InstanceProvider<CloudRequestPolicyImpl> implProvider;

  public CloudApiFactory(AppModule module, InstanceProvider<CloudRequestPolicyImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public CloudRequestPolicy get() {
    // The implementation is fetched from the provider on every call.
    return provideInstance(module, implProvider.get());
  }

  public static CloudApiFactory create(AppModule module, InstanceProvider<CloudRequestPolicyImpl> implProvider) {
    return new CloudApiFactory(module, implProvider);
  }

  public static CloudRequestPolicy provideInstance(AppModule module, CloudRequestPolicyImpl cloudApiImpl) {
    // A null binding is rejected.
    return checkNotNull(module.bindCloudApi(cloudApiImpl));
  }
}
