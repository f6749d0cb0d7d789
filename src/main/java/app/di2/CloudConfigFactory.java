/*
 * Dagger factory for UserRepository. get() calls the static provide() with the held CloudModule;
 * provide() invokes createUserRepository and throws NullPointerException if it returns null.
 */
package app.di2;

import app.cloud.store.UserRepository;

/**
 * Supplies UserRepository from CloudModule.createUserRepository, with no dependencies.
 */
public final class CloudConfigFactory implements dagger.internal.Factory<UserRepository> {
  private final CloudModule module;

  public CloudConfigFactory(CloudModule module) {
    this.module = module;
  }

  public static CloudConfigFactory create(CloudModule module) {
    return new CloudConfigFactory(module);
  }

  public static UserRepository provide(CloudModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createUserRepository());
  }

  @Override
  public UserRepository get() {
    // createUserRepository constructs with new, so each get() yields a distinct UserRepository.
    return provide(module);
  }
}
