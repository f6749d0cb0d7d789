/*
 * Dagger factory for the Android Vibrator. get() resolves a Context and passes it with the held
 * AppModule to provide(). provide() returns provideVibrator(context) and throws
 * NullPointerException if that is null.
 */
package app.di2;

import android.content.Context;
import android.os.Vibrator;

public final class VibratorFactory implements dagger.internal.Factory<Vibrator> {
  private final AppModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public VibratorFactory(AppModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static VibratorFactory create(AppModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new VibratorFactory(module, contextProvider);
  }

  public static Vibrator provide(AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideVibrator(context));
  }

  @Override
  public Vibrator get() {
    // The Context provider is queried on every call; no Vibrator is kept here.
    return provide(module, contextProvider.get());
  }
}
