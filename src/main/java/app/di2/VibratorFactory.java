package app.di2;

import android.content.Context;
import android.os.Vibrator;

/**
 * Builds Vibrator from the Context obtained through contextProvider.
 */
public final class VibratorFactory implements c3.c_2<Vibrator> {
  private final AppModule module;

  private final d3.a_2<Context> contextProvider;

  public VibratorFactory(AppModule module, d3.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static VibratorFactory create(AppModule module,
      d3.a_2<Context> contextProvider) {
    return new VibratorFactory(module, contextProvider);
  }

  /**
   * Static form for callers already holding a Context; a null instance throws
   * NullPointerException.
   */
  public static Vibrator provide(AppModule instance, Context context) {
    return c3.e_2.e(instance.provideVibrator(context));
  }

  @Override
  public Vibrator get() {
    return provide(module, contextProvider.get());
  }
}
