/*
 * Dagger factory producing a CloudInitializer. get() resolves a ConnectivityManager and an Otto
 * Bus from its two providers, then passes them with the held AppModule to provide(). provide()
 * calls provideCloudNetworkMonitor and fails with NullPointerException on a null result.
 */
package app.di2;

import android.net.ConnectivityManager;

import ch.evvarix.nfcapp.cloud.CloudInitializer;

/**
 * Supplies CloudInitializer from AppModule.provideCloudNetworkMonitor, which takes a
 * ConnectivityManager and an com.squareup.otto.Bus.
 */
public final class CloudServiceFactory implements dagger.internal.Factory<CloudInitializer> {
  private final AppModule module;

  private final javax.inject.Provider<ConnectivityManager> connectivityManagerProvider;

  /**
   * Yields the Bus that becomes provideCloudNetworkMonitor's second argument.
   */
  private final javax.inject.Provider<com.squareup.otto.Bus> networkProvider;

  public CloudServiceFactory(AppModule module,
      javax.inject.Provider<ConnectivityManager> connectivityManagerProvider,
      javax.inject.Provider<com.squareup.otto.Bus> networkProvider) {
    this.module = module;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.networkProvider = networkProvider;
  }

  public static CloudServiceFactory create(AppModule module,
      javax.inject.Provider<ConnectivityManager> connectivityManagerProvider,
      javax.inject.Provider<com.squareup.otto.Bus> networkProvider) {
    return new CloudServiceFactory(module, connectivityManagerProvider, networkProvider);
  }

  public static CloudInitializer provide(AppModule instance,
      ConnectivityManager connectivityManager, com.squareup.otto.Bus network) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideCloudNetworkMonitor(connectivityManager, network));
  }

  @Override
  public CloudInitializer get() {
    // Java evaluates the arguments left to right, so the connectivity manager is resolved before
    // the Bus, matching the module method's parameter order.
    return provide(module, connectivityManagerProvider.get(), networkProvider.get());
  }
}
