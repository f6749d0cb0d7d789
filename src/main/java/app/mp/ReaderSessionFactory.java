package app.mp;

import app.connection.NfcSettings;
import app.maintenance.ActuatorMaintenance;

/**
 * Builds MpTunnelAccessor instances from four providers. Nothing is cached, so every get() returns
 * a new accessor.
 */
public final class ReaderSessionFactory implements c3.c_2<MpTunnelAccessor> {
  private final d3.a_2<DeviceConnector> connectorProvider;

  private final d3.a_2<MpPropertyAccessor> operationProvider;

  private final d3.a_2<ActuatorMaintenance> contextProvider;

  private final d3.a_2<NfcSettings> configProvider;

  public ReaderSessionFactory(d3.a_2<DeviceConnector> connectorProvider,
      d3.a_2<MpPropertyAccessor> operationProvider,
      d3.a_2<ActuatorMaintenance> contextProvider, d3.a_2<NfcSettings> configProvider) {
    this.connectorProvider = connectorProvider;
    this.operationProvider = operationProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  public static ReaderSessionFactory create(d3.a_2<DeviceConnector> connectorProvider,
      d3.a_2<MpPropertyAccessor> operationProvider,
      d3.a_2<ActuatorMaintenance> contextProvider, d3.a_2<NfcSettings> configProvider) {
    return new ReaderSessionFactory(connectorProvider, operationProvider, contextProvider, configProvider);
  }

  public static MpTunnelAccessor newReaderSession(DeviceConnector connector,
      MpPropertyAccessor operation, ActuatorMaintenance context, NfcSettings config) {
    return new MpTunnelAccessor(connector, operation, context, config);
  }

  @Override
  public MpTunnelAccessor get() {
    // Each provider is resolved anew on every call. The argument order must stay in step with the
    // MpTunnelAccessor constructor.
    return newReaderSession(connectorProvider.get(), operationProvider.get(), contextProvider.get(), configProvider.get());
  }
}
