package app.di2;

import com.squareup.otto.Bus;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies the Bus from AppModule.provideBus.
 */
public final class BusFactory implements Factory<Bus> {
  private final AppModule module;

  public BusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return provideInstance(module);
  }

  public static BusFactory create(AppModule module) {
    return new BusFactory(module);
  }

  /**
   * provideBus creates a new Bus on each call, so each get() yields a distinct bus.
   */
  public static Bus provideInstance(AppModule module) {
    return checkNotNullFromProvides(module.provideBus());
  }
}
