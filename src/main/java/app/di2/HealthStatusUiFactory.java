/*
 * Dagger factory exposing HealthStatusProviderImpl as the HealthStatusProvider interface. get()
 * obtains the implementation from its provider and passes it through
 * AppModule.bindHealthStatusProvider inside provide(), which throws NullPointerException if the
 * binding returns null.
 */
package app.di2;

import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProvider;

public final class HealthStatusUiFactory implements dagger.internal.Factory<HealthStatusProvider> {
  private final AppModule module;

  /**
   * Supplies the concrete implementation; its lifetime and sharing are decided by whoever built
   * this provider.
   */
  private final javax.inject.Provider<HealthStatusProviderImpl> healthStatusProvider;

  public HealthStatusUiFactory(AppModule module,
      javax.inject.Provider<HealthStatusProviderImpl> healthStatusProvider) {
    this.module = module;
    this.healthStatusProvider = healthStatusProvider;
  }

  public static HealthStatusUiFactory create(AppModule module,
      javax.inject.Provider<HealthStatusProviderImpl> healthStatusProvider) {
    return new HealthStatusUiFactory(module, healthStatusProvider);
  }

  public static HealthStatusProvider provide(AppModule instance,
      HealthStatusProviderImpl healthStatusProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindHealthStatusProvider(healthStatusProvider));
  }

  @Override
  public HealthStatusProvider get() {
    return provide(module, healthStatusProvider.get());
  }
}
