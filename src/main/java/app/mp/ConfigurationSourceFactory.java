/*
 * Supplies DeviceConfigReader instances to Dagger from three providers. get() resolves the
 * connector, the ConfigurationFactory and the DeviceMemoryAccess, in that order, and hands them to
 * newSource, which calls the constructor. Nothing is cached, so every get() builds a new reader.
 * create and newSource are static entry points for building the factory or a reader without going
 * through get().
 */
package app.mp;

import app.connection.DeviceMemoryAccess;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

public final class ConfigurationSourceFactory implements dagger.internal.Factory<DeviceConfigReader> {
  private final javax.inject.Provider<DeviceConnector> connectorProvider;

  private final javax.inject.Provider<ConfigurationFactory> factoryProvider;

  private final javax.inject.Provider<DeviceMemoryAccess> contextProvider;

  public ConfigurationSourceFactory(javax.inject.Provider<DeviceConnector> connectorProvider,
      javax.inject.Provider<ConfigurationFactory> factoryProvider, javax.inject.Provider<DeviceMemoryAccess> contextProvider) {
    this.connectorProvider = connectorProvider;
    this.factoryProvider = factoryProvider;
    this.contextProvider = contextProvider;
  }

  public static ConfigurationSourceFactory create(javax.inject.Provider<DeviceConnector> connectorProvider,
      javax.inject.Provider<ConfigurationFactory> factoryProvider, javax.inject.Provider<DeviceMemoryAccess> contextProvider) {
    return new ConfigurationSourceFactory(connectorProvider, factoryProvider, contextProvider);
  }

  /**
   * Parameter order mirrors the DeviceConfigReader constructor.
   */
  public static DeviceConfigReader newSource(DeviceConnector connector,
      ConfigurationFactory factory, DeviceMemoryAccess context) {
    return new DeviceConfigReader(connector, factory, context);
  }

  @Override
  public DeviceConfigReader get() {
    return newSource(connectorProvider.get(), factoryProvider.get(), contextProvider.get());
  }
}
