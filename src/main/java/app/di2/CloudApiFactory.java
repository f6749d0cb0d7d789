/*
 * get() draws a CloudRequestPolicyImpl from implProvider on each call. That implementation is
 * itself built by AppModule.provideCloudRequestPolicyImpl from a request event logger and a
 * CloudHandler. Consumers share one policy only if implProvider caches it.
 */
package app.di2;

import ch.evvarix.nfcapp.cloud.CloudRequestPolicy;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestPolicyImpl;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Binds CloudRequestPolicyImpl to CloudRequestPolicy. bindCloudRequestPolicy returns the same object it
 * receives.
 */
public final class CloudApiFactory implements Factory<CloudRequestPolicy> {
  private final AppModule module;

  private final Provider<CloudRequestPolicyImpl> implProvider;

  public CloudApiFactory(AppModule module, Provider<CloudRequestPolicyImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public CloudRequestPolicy get() {
    return provideInstance(module, implProvider.get());
  }

  public static CloudApiFactory create(AppModule module, Provider<CloudRequestPolicyImpl> implProvider) {
    return new CloudApiFactory(module, implProvider);
  }

  public static CloudRequestPolicy provideInstance(AppModule module, CloudRequestPolicyImpl cloudApiImpl) {
    // Because bindCloudRequestPolicy returns its argument, this check throws only when
    // implProvider yields null.
    return checkNotNullFromProvides(module.bindCloudRequestPolicy(cloudApiImpl));
  }
}
