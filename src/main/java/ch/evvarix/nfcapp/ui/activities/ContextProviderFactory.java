package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;

/**
 * Creates a new AppNameResolver from the provided Context on every get() call.
 */
public final class ContextProviderFactory implements c3.c_2<AppNameResolver> {
  private final d3.a_2<Context> contextProvider;

  public ContextProviderFactory(d3.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextProviderFactory create(d3.a_2<Context> contextProvider) {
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
