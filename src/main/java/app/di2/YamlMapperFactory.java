package app.di2;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

/**
 * Supplies YAMLMapper from AppModule.provideYamlMapper, with no dependencies.
 */
public final class YamlMapperFactory implements c3.c_2<YAMLMapper> {
  private final AppModule module;

  public YamlMapperFactory(AppModule module) {
    this.module = module;
  }

  public static YamlMapperFactory create(AppModule module) {
    return new YamlMapperFactory(module);
  }

  public static YAMLMapper provide(AppModule instance) {
    return c3.e_2.e(instance.provideYamlMapper());
  }

  @Override
  public YAMLMapper get() {
    return provide(module);
  }
}
