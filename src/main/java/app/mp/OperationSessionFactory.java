/*
 * Supplies MpPropertyAccessor instances to Dagger. get() resolves the PropertyEncoder,
 * MpLoginResolver and NfcSettings providers in that order and passes them to the static
 * newOperationSession, which calls the constructor. Each get() builds a new accessor.
 * ReaderSessionFactory takes MpPropertyAccessor as one of its inputs.
 */
package app.mp;

import app.connection.NfcSettings;

public final class OperationSessionFactory implements dagger.internal.Factory<MpPropertyAccessor> {
  private final javax.inject.Provider<PropertyEncoder> protocolProvider;

  private final javax.inject.Provider<MpLoginResolver> contextProvider;

  private final javax.inject.Provider<NfcSettings> configProvider;

  public OperationSessionFactory(javax.inject.Provider<PropertyEncoder> protocolProvider,
      javax.inject.Provider<MpLoginResolver> contextProvider, javax.inject.Provider<NfcSettings> configProvider) {
    this.protocolProvider = protocolProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  public static OperationSessionFactory create(javax.inject.Provider<PropertyEncoder> protocolProvider,
      javax.inject.Provider<MpLoginResolver> contextProvider, javax.inject.Provider<NfcSettings> configProvider) {
    return new OperationSessionFactory(protocolProvider, contextProvider, configProvider);
  }

  /**
   * Argument order must match the MpPropertyAccessor constructor; this and create allow building
   * instances without going through get().
   */
  public static MpPropertyAccessor newOperationSession(PropertyEncoder protocol,
      MpLoginResolver context, NfcSettings config) {
    return new MpPropertyAccessor(protocol, context, config);
  }

  @Override
  public MpPropertyAccessor get() {
    return newOperationSession(protocolProvider.get(), contextProvider.get(), configProvider.get());
  }
}
