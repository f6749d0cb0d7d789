/*
 * Dagger factory for LocationManager. get() resolves a Context and passes it, with the held
 * AppModule, to provide(). provide() calls provideLocationManager and throws NullPointerException
 * on a null result.
 */
package app.di2;

import android.content.Context;
import android.location.LocationManager;

public final class LocationManagerFactory implements dagger.internal.Factory<LocationManager> {
  private final AppModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public LocationManagerFactory(AppModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static LocationManagerFactory create(AppModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new LocationManagerFactory(module, contextProvider);
  }

  public static LocationManager provide(AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideLocationManager(context));
  }

  @Override
  public LocationManager get() {
    // The Context is looked up anew on each call; the factory keeps no LocationManager between
    // calls.
    return provide(module, contextProvider.get());
  }
}
