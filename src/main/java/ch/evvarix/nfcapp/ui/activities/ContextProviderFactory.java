/*
 * Dagger factory that builds an AppNameResolver: get fetches the Context on each call and passes
 * it to newInstance, so every call returns a new resolver.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;

public final class ContextProviderFactory implements dagger.internal.Factory<AppNameResolver> {
  private final javax.inject.Provider<Context> contextProvider;

  public ContextProviderFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextProviderFactory create(javax.inject.Provider<Context> contextProvider) {
    return new ContextProviderFactory(contextProvider);
  }

  public static AppNameResolver newInstance(Context context) {
    return new AppNameResolver(context);
  }

  @Override
  public AppNameResolver get() {
    return newInstance(contextProvider.get());
  }
}
