/*
 * get() passes the held AppModule to the static provide(), which returns
 * provideJavaScriptExecutor() and throws NullPointerException on null. No executor is stored, so
 * every call reaches the module.
 */
package app.di2;

import app.scripting.JavaScriptExecutor;

/**
 * Supplies JavaScriptExecutor from AppModule.provideJavaScriptExecutor, with no other dependency.
 */
public final class SettingsFactory implements dagger.internal.Factory<JavaScriptExecutor> {
  private final AppModule module;

  public SettingsFactory(AppModule module) {
    this.module = module;
  }

  public static SettingsFactory create(AppModule module) {
    return new SettingsFactory(module);
  }

  public static JavaScriptExecutor provide(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideJavaScriptExecutor());
  }

  @Override
  public JavaScriptExecutor get() {
    return provide(module);
  }
}
