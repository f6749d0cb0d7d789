package app.mp;

import app.connection.DeviceMemoryAccess;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

/**
 * Creates a new DeviceConfigReader on every get(). The connector, configuration factory and memory
 * access providers are resolved at call time.
 */
public final class ConfigurationSourceFactory implements c3.c_2<DeviceConfigReader> {
  private final d3.a_2<DeviceConnector> connectorProvider;

  private final d3.a_2<ConfigurationFactory> factoryProvider;

  private final d3.a_2<DeviceMemoryAccess> contextProvider;

  public ConfigurationSourceFactory(d3.a_2<DeviceConnector> connectorProvider,
      d3.a_2<ConfigurationFactory> factoryProvider, d3.a_2<DeviceMemoryAccess> contextProvider) {
    this.connectorProvider = connectorProvider;
    this.factoryProvider = factoryProvider;
    this.contextProvider = contextProvider;
  }

  public static ConfigurationSourceFactory create(d3.a_2<DeviceConnector> connectorProvider,
      d3.a_2<ConfigurationFactory> factoryProvider, d3.a_2<DeviceMemoryAccess> contextProvider) {
    return new ConfigurationSourceFactory(connectorProvider, factoryProvider, contextProvider);
  }

  public static DeviceConfigReader newSource(DeviceConnector connector,
      ConfigurationFactory factory, DeviceMemoryAccess context) {
    return new DeviceConfigReader(connector, factory, context);
  }

  @Override
  public DeviceConfigReader get() {
    // The argument order must match the DeviceConfigReader constructor.
    return newSource(connectorProvider.get(), factoryProvider.get(), contextProvider.get());
  }
}
