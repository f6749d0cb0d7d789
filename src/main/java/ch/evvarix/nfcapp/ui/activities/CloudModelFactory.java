package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.cloud.ReportRepository;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

/**
 * Creates a ButtonActionResolver on every get() call.
 */
public final class CloudModelFactory implements dagger.internal.Factory<ButtonActionResolver> {
  private final javax.inject.Provider<ReportRepository> cloudProvider;

  private final javax.inject.Provider<DeviceProfileFactory> profileFactoryProvider;

  public CloudModelFactory(
      javax.inject.Provider<ReportRepository> cloudProvider,
      javax.inject.Provider<DeviceProfileFactory> profileFactoryProvider) {
    this.cloudProvider = cloudProvider;
    this.profileFactoryProvider = profileFactoryProvider;
  }

  public static CloudModelFactory create(javax.inject.Provider<ReportRepository> cloudProvider,
      javax.inject.Provider<DeviceProfileFactory> profileFactoryProvider) {
    return new CloudModelFactory(cloudProvider, profileFactoryProvider);
  }

  /**
   * The repository argument is the dagger.Lazy wrapper, not a ReportRepository itself.
   */
  public static ButtonActionResolver newInstance(dagger.Lazy<ReportRepository> cloud,
      DeviceProfileFactory profileFactory) {
    return new ButtonActionResolver(cloud, profileFactory);
  }

  @Override
  public ButtonActionResolver get() {
    // The report repository is not fetched here but handed on wrapped by DoubleCheck.lazy. Only the
    // profile factory is obtained when the resolver is built.
    return newInstance(dagger.internal.DoubleCheck.lazy(cloudProvider), profileFactoryProvider.get());
  }
}
