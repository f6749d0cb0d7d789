/*
 * Supplies MpTunnelAccessor instances to Dagger from four providers. get() resolves the
 * DeviceConnector, MpPropertyAccessor, ActuatorMaintenance and NfcSettings in that order and hands
 * them to the static newReaderSession, which calls the constructor. No instance is stored, so
 * every get() builds a new tunnel accessor. Through operationProvider it also requests a property
 * accessor, which is new per call unless that binding is scoped.
 */
package app.mp;

import app.connection.NfcSettings;
import app.maintenance.ActuatorMaintenance;

public final class ReaderSessionFactory implements dagger.internal.Factory<MpTunnelAccessor> {
  private final javax.inject.Provider<DeviceConnector> connectorProvider;

  private final javax.inject.Provider<MpPropertyAccessor> operationProvider;

  private final javax.inject.Provider<ActuatorMaintenance> contextProvider;

  private final javax.inject.Provider<NfcSettings> configProvider;

  public ReaderSessionFactory(javax.inject.Provider<DeviceConnector> connectorProvider,
      javax.inject.Provider<MpPropertyAccessor> operationProvider,
      javax.inject.Provider<ActuatorMaintenance> contextProvider, javax.inject.Provider<NfcSettings> configProvider) {
    this.connectorProvider = connectorProvider;
    this.operationProvider = operationProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  public static ReaderSessionFactory create(javax.inject.Provider<DeviceConnector> connectorProvider,
      javax.inject.Provider<MpPropertyAccessor> operationProvider,
      javax.inject.Provider<ActuatorMaintenance> contextProvider, javax.inject.Provider<NfcSettings> configProvider) {
    return new ReaderSessionFactory(connectorProvider, operationProvider, contextProvider, configProvider);
  }

  /**
   * Parameter order mirrors the MpTunnelAccessor constructor; this and create let code build
   * instances without going through get().
   */
  public static MpTunnelAccessor newReaderSession(DeviceConnector connector,
      MpPropertyAccessor operation, ActuatorMaintenance context, NfcSettings config) {
    return new MpTunnelAccessor(connector, operation, context, config);
  }

  @Override
  public MpTunnelAccessor get() {
    return newReaderSession(connectorProvider.get(), operationProvider.get(), contextProvider.get(), configProvider.get());
  }
}
