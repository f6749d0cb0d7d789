package app.di2;

import android.net.ConnectivityManager;

import ch.evvarix.nfcapp.cloud.CloudInitializer;

/**
 * Supplies CloudInitializer from AppModule.provideCloudNetworkMonitor, which takes a
 * ConnectivityManager and an a3.b_2.
 */
public final class CloudServiceFactory implements c3.c_2<CloudInitializer> {
  private final AppModule module;

  private final d3.a_2<ConnectivityManager> connectivityManagerProvider;

  private final d3.a_2<a3.b_2> networkProvider;

  public CloudServiceFactory(AppModule module,
      d3.a_2<ConnectivityManager> connectivityManagerProvider,
      d3.a_2<a3.b_2> networkProvider) {
    this.module = module;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.networkProvider = networkProvider;
  }

  public static CloudServiceFactory create(AppModule module,
      d3.a_2<ConnectivityManager> connectivityManagerProvider,
      d3.a_2<a3.b_2> networkProvider) {
    return new CloudServiceFactory(module, connectivityManagerProvider, networkProvider);
  }

  /**
   * Parameter order matches provideCloudNetworkMonitor: the connectivity manager first, then the
   * network.
   */
  public static CloudInitializer provide(AppModule instance,
      ConnectivityManager connectivityManager, a3.b_2 network) {
    return c3.e_2.e(instance.provideCloudNetworkMonitor(connectivityManager, network));
  }

  @Override
  public CloudInitializer get() {
    return provide(module, connectivityManagerProvider.get(), networkProvider.get());
  }
}
