/*
 * Supplies a ComponentHolder through AppModule.provideComponentHolder, which constructs a new
 * holder on each call.
 */
package app.di2;

import components.ComponentHolder;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class ComponentHolderFactory implements Factory<ComponentHolder> {
  private final AppModule module;

  public ComponentHolderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ComponentHolder get() {
    return provideInstance(module);
  }

  public static ComponentHolderFactory create(AppModule module) {
    return new ComponentHolderFactory(module);
  }

  public static ComponentHolder provideInstance(AppModule module) {
    // The module returns a freshly constructed object, so this null check cannot throw.
    return checkNotNullFromProvides(module.provideComponentHolder());
  }
}
