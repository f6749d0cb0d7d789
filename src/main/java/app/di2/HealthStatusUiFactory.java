package app.di2;

import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProvider;

/**
 * Exposes HealthStatusProviderImpl as the HealthStatusProvider interface through
 * AppModule.bindHealthStatusProvider.
 */
public final class HealthStatusUiFactory implements c3.c_2<HealthStatusProvider> {
  private final AppModule module;

  private final d3.a_2<HealthStatusProviderImpl> healthStatusProvider;

  public HealthStatusUiFactory(AppModule module,
      d3.a_2<HealthStatusProviderImpl> healthStatusProvider) {
    this.module = module;
    this.healthStatusProvider = healthStatusProvider;
  }

  public static HealthStatusUiFactory create(AppModule module,
      d3.a_2<HealthStatusProviderImpl> healthStatusProvider) {
    return new HealthStatusUiFactory(module, healthStatusProvider);
  }

  /**
   * A null instance throws NullPointerException before any binding happens.
   */
  public static HealthStatusProvider provide(AppModule instance,
      HealthStatusProviderImpl healthStatusProvider) {
    return c3.e_2.e(instance.bindHealthStatusProvider(healthStatusProvider));
  }

  @Override
  public HealthStatusProvider get() {
    return provide(module, healthStatusProvider.get());
  }
}
