/*
 * Dagger factory for the javax.validation ValidatorFactory. get() calls provide() with the held
 * AppModule; provide() returns provideValidatorFactory() and throws NullPointerException if it is
 * null.
 */
package app.di2;

import javax.validation.ValidatorFactory;

public final class ValidatorFactoryProvider implements dagger.internal.Factory<ValidatorFactory> {
  private final AppModule module;

  public ValidatorFactoryProvider(AppModule module) {
    this.module = module;
  }

  public static ValidatorFactoryProvider create(AppModule module) {
    return new ValidatorFactoryProvider(module);
  }

  public static ValidatorFactory provide(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideValidatorFactory());
  }

  @Override
  public ValidatorFactory get() {
    // Nothing is cached here; each call asks the module again.
    return provide(module);
  }
}
