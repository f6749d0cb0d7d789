package app.mp;

import app.connection.NfcSettings;
import app.release.ReleaseCodeRegistry;

/**
 * Creates a new MpLoginResolver on every get(), resolving both providers at call time; nothing is
 * cached.
 */
public final class ReaderContextFactory implements c3.c_2<MpLoginResolver> {
  private final d3.a_2<ReleaseCodeRegistry> readerProvider;

  private final d3.a_2<NfcSettings> contextProvider;

  public ReaderContextFactory(d3.a_2<ReleaseCodeRegistry> readerProvider,
      d3.a_2<NfcSettings> contextProvider) {
    this.readerProvider = readerProvider;
    this.contextProvider = contextProvider;
  }

  public static ReaderContextFactory create(d3.a_2<ReleaseCodeRegistry> readerProvider,
      d3.a_2<NfcSettings> contextProvider) {
    return new ReaderContextFactory(readerProvider, contextProvider);
  }

  public static MpLoginResolver newContext(ReleaseCodeRegistry reader, NfcSettings context) {
    return new MpLoginResolver(reader, context);
  }

  @Override
  public MpLoginResolver get() {
    return newContext(readerProvider.get(), contextProvider.get());
  }
}
