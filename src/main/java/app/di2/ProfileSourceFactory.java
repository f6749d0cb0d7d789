package app.di2;

import app.release.ReleaseCodeRegistry;
import app.release.RequestExecutor;

/**
 * Supplies ReleaseCodeRegistry by handing a RequestExecutor to AppModule.bindRequestExecutor.
 */
public final class ProfileSourceFactory implements c3.c_2<ReleaseCodeRegistry> {
  private final AppModule module;

  private final d3.a_2<RequestExecutor> sourceProvider;

  public ProfileSourceFactory(AppModule module,
      d3.a_2<RequestExecutor> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  public static ProfileSourceFactory create(AppModule module,
      d3.a_2<RequestExecutor> sourceProvider) {
    return new ProfileSourceFactory(module, sourceProvider);
  }

  /**
   * Takes the executor itself; a null instance throws NullPointerException.
   */
  public static ReleaseCodeRegistry provide(AppModule instance,
      RequestExecutor sourceProvider) {
    return c3.e_2.e(instance.bindRequestExecutor(sourceProvider));
  }

  @Override
  public ReleaseCodeRegistry get() {
    return provide(module, sourceProvider.get());
  }
}
