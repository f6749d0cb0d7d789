package app.di2;

import app.cloud.store.UserRepository;

/**
 * Supplies UserRepository from CloudModule.createCloudConfig, with no dependencies.
 */
public final class CloudConfigFactory implements c3.c_2<UserRepository> {
  private final CloudModule module;

  public CloudConfigFactory(CloudModule module) {
    this.module = module;
  }

  public static CloudConfigFactory create(CloudModule module) {
    return new CloudConfigFactory(module);
  }

  public static UserRepository provide(CloudModule instance) {
    return c3.e_2.e(instance.createCloudConfig());
  }

  @Override
  public UserRepository get() {
    return provide(module);
  }
}
