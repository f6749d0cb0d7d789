/*
 * Dagger factory for Resources. get() resolves a Context and passes it with the held AppModule to
 * provide(). provide() returns provideResources(context) and throws NullPointerException if that
 * is null.
 */
package app.di2;

import android.content.Context;
import android.content.res.Resources;

public final class ResourcesFactory implements dagger.internal.Factory<Resources> {
  private final AppModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ResourcesFactory(AppModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ResourcesFactory create(AppModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new ResourcesFactory(module, contextProvider);
  }

  public static Resources provide(AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideResources(context));
  }

  @Override
  public Resources get() {
    // A fresh Context is requested on each call; the factory caches no Resources.
    return provide(module, contextProvider.get());
  }
}
