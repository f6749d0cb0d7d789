package app.di2;

import android.content.Context;
import android.content.res.Resources;

/**
 * Derives Resources from the Context obtained through contextProvider.
 */
public final class ResourcesFactory implements c3.c_2<Resources> {
  private final AppModule module;

  private final d3.a_2<Context> contextProvider;

  public ResourcesFactory(AppModule module, d3.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ResourcesFactory create(AppModule module,
      d3.a_2<Context> contextProvider) {
    return new ResourcesFactory(module, contextProvider);
  }

  /**
   * A null instance throws NullPointerException before provideResources is reached.
   */
  public static Resources provide(AppModule instance, Context context) {
    return c3.e_2.e(instance.provideResources(context));
  }

  @Override
  public Resources get() {
    return provide(module, contextProvider.get());
  }
}
