/*
 * Supplies the Android Handler from ExecutorModule.provideHandler.
 * AppModule.provideCyclicConfigurationUpdater takes a Handler of this type.
 */
package app.di2;

import android.os.Handler;

import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class HandlerFactory implements Factory<Handler> {
  private final ExecutorModule module;

  public HandlerFactory(ExecutorModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    return provideInstance(module);
  }

  public static HandlerFactory create(ExecutorModule module) {
    return new HandlerFactory(module);
  }

  public static Handler provideInstance(ExecutorModule module) {
    // Throws NullPointerException if provideHandler returns null.
    return checkNotNullFromProvides(module.provideHandler());
  }
}
