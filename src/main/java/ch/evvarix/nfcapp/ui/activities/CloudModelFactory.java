package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.cloud.ReportRepository;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

/**
 * Creates a ButtonActionResolver on every get() call.
 */
public final class CloudModelFactory implements c3.c_2<ButtonActionResolver> {
  private final d3.a_2<ReportRepository> cloudProvider;

  private final d3.a_2<DeviceProfileFactory> profileFactoryProvider;

  public CloudModelFactory(
      d3.a_2<ReportRepository> cloudProvider,
      d3.a_2<DeviceProfileFactory> profileFactoryProvider) {
    this.cloudProvider = cloudProvider;
    this.profileFactoryProvider = profileFactoryProvider;
  }

  public static CloudModelFactory create(d3.a_2<ReportRepository> cloudProvider,
      d3.a_2<DeviceProfileFactory> profileFactoryProvider) {
    return new CloudModelFactory(cloudProvider, profileFactoryProvider);
  }

  /**
   * The repository argument is the b3.a_2 wrapper, not a ReportRepository itself.
   */
  public static ButtonActionResolver newInstance(b3.a_2<ReportRepository> cloud,
      DeviceProfileFactory profileFactory) {
    return new ButtonActionResolver(cloud, profileFactory);
  }

  @Override
  public ButtonActionResolver get() {
    // The report repository is not fetched here but handed on wrapped by c3.b_2.a. Only the
    // profile factory is obtained when the resolver is built.
    return newInstance(c3.b_2.a(cloudProvider), profileFactoryProvider.get());
  }
}
