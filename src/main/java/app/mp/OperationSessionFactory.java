package app.mp;

import app.connection.NfcSettings;

/**
 * Creates a new MpPropertyAccessor on every get(). The encoder, login resolver and settings
 * providers are resolved at that moment.
 */
public final class OperationSessionFactory implements c3.c_2<MpPropertyAccessor> {
  private final d3.a_2<PropertyEncoder> protocolProvider;

  private final d3.a_2<MpLoginResolver> contextProvider;

  private final d3.a_2<NfcSettings> configProvider;

  public OperationSessionFactory(d3.a_2<PropertyEncoder> protocolProvider,
      d3.a_2<MpLoginResolver> contextProvider, d3.a_2<NfcSettings> configProvider) {
    this.protocolProvider = protocolProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  public static OperationSessionFactory create(d3.a_2<PropertyEncoder> protocolProvider,
      d3.a_2<MpLoginResolver> contextProvider, d3.a_2<NfcSettings> configProvider) {
    return new OperationSessionFactory(protocolProvider, contextProvider, configProvider);
  }

  public static MpPropertyAccessor newOperationSession(PropertyEncoder protocol,
      MpLoginResolver context, NfcSettings config) {
    return new MpPropertyAccessor(protocol, context, config);
  }

  @Override
  public MpPropertyAccessor get() {
    // The argument order must match the MpPropertyAccessor constructor.
    return newOperationSession(protocolProvider.get(), contextProvider.get(), configProvider.get());
  }
}
