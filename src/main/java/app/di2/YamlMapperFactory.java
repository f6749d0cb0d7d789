/*
 * Dagger factory for Jackson's YAMLMapper. get() calls provide() with the held AppModule, which
 * returns provideYamlMapper() and throws NullPointerException if it is null. No mapper is cached
 * here.
 */
package app.di2;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

public final class YamlMapperFactory implements dagger.internal.Factory<YAMLMapper> {
  private final AppModule module;

  public YamlMapperFactory(AppModule module) {
    this.module = module;
  }

  public static YamlMapperFactory create(AppModule module) {
    return new YamlMapperFactory(module);
  }

  public static YAMLMapper provide(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideYamlMapper());
  }

  @Override
  public YAMLMapper get() {
    return provide(module);
  }
}
