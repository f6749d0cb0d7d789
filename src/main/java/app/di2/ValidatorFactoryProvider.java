package app.di2;

import javax.validation.ValidatorFactory;

/**
 * Supplies ValidatorFactory from AppModule.provideValidatorFactory, with no dependencies.
 */
public final class ValidatorFactoryProvider implements c3.c_2<ValidatorFactory> {
  private final AppModule module;

  public ValidatorFactoryProvider(AppModule module) {
    this.module = module;
  }

  public static ValidatorFactoryProvider create(AppModule module) {
    return new ValidatorFactoryProvider(module);
  }

  public static ValidatorFactory provide(AppModule instance) {
    return c3.e_2.e(instance.provideValidatorFactory());
  }

  @Override
  public ValidatorFactory get() {
    return provide(module);
  }
}
