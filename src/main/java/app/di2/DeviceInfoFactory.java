package app.di2;

import android.content.Context;

/**
 * Supplies h0.A_2 from AppModule.provideFileStorage, given a Context.
 */
public final class DeviceInfoFactory implements c3.c_2<h0.A_2> {
  private final AppModule module;

  private final d3.a_2<Context> contextProvider;

  public DeviceInfoFactory(AppModule module, d3.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static DeviceInfoFactory create(AppModule module,
      d3.a_2<Context> contextProvider) {
    return new DeviceInfoFactory(module, contextProvider);
  }

  /**
   * A null instance throws NullPointerException before provideFileStorage runs.
   */
  public static h0.A_2 provide(AppModule instance, Context context) {
    return c3.e_2.e(instance.provideFileStorage(context));
  }

  @Override
  public h0.A_2 get() {
    return provide(module, contextProvider.get());
  }
}
