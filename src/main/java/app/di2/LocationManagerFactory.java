package app.di2;

import android.content.Context;
import android.location.LocationManager;

/**
 * Builds LocationManager from the Context obtained through contextProvider.
 */
public final class LocationManagerFactory implements c3.c_2<LocationManager> {
  private final AppModule module;

  private final d3.a_2<Context> contextProvider;

  public LocationManagerFactory(AppModule module, d3.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static LocationManagerFactory create(AppModule module,
      d3.a_2<Context> contextProvider) {
    return new LocationManagerFactory(module, contextProvider);
  }

  /**
   * Static form for callers that already hold a Context; a null instance throws
   * NullPointerException.
   */
  public static LocationManager provide(AppModule instance, Context context) {
    return c3.e_2.e(instance.provideLocationManager(context));
  }

  @Override
  public LocationManager get() {
    return provide(module, contextProvider.get());
  }
}
