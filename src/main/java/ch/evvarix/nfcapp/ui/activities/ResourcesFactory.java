/*
 * Provides a TouchAreaManager built from Android Resources, either through a factory instance
 * wrapping a Resources provider or through the static provide method.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.res.Resources;

import dagger.internal.Factory;

/**
 * Factory for {@link TouchAreaManager}.
 */
public final class ResourcesFactory implements Factory<TouchAreaManager> {
  private final javax.inject.Provider<Resources> resourcesProvider;
  
  public ResourcesFactory(javax.inject.Provider<Resources> resourcesProvider) {
    this.resourcesProvider = resourcesProvider;
  }
  
  @Override
  public TouchAreaManager get() {
    // Each get fetches Resources from the provider and builds a new TouchAreaManager, so nothing
    // is cached between calls.
    return provide(resourcesProvider.get());
  }
  
  public static ResourcesFactory create(javax.inject.Provider<Resources> resourcesProvider) {
    return new ResourcesFactory(resourcesProvider);
  }
  
  public static TouchAreaManager provide(Resources resources) {
    return new TouchAreaManager(resources);
  }
}
