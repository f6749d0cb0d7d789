package app.di2;

import events.EventBus;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies the EventBus from AppModule.provideSettings.
 */
public final class SettingsFactory2 implements Factory<EventBus> {
  private final AppModule module;

  public SettingsFactory2(AppModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return provideInstance(module);
  }

  public static SettingsFactory2 create(AppModule module) {
    return new SettingsFactory2(module);
  }

  /**
   * provideSettings creates a new EventBus on each call, so each get() yields a distinct bus.
   */
  public static EventBus provideInstance(AppModule module) {
    return checkNotNullFromProvides(module.provideSettings());
  }
}
