/*
 * Supplies MpLoginResolver instances to Dagger from a ReleaseCodeRegistry provider and an
 * NfcSettings provider. get() resolves both, registry first, and newContext passes them to the
 * constructor. Nothing is cached, so each get() yields a new resolver. create and newContext are
 * static shortcuts for building the factory or a resolver directly.
 */
package app.mp;

import app.connection.NfcSettings;
import app.release.ReleaseCodeRegistry;

public final class ReaderContextFactory implements dagger.internal.Factory<MpLoginResolver> {
  private final javax.inject.Provider<ReleaseCodeRegistry> readerProvider;

  private final javax.inject.Provider<NfcSettings> contextProvider;

  public ReaderContextFactory(javax.inject.Provider<ReleaseCodeRegistry> readerProvider,
      javax.inject.Provider<NfcSettings> contextProvider) {
    this.readerProvider = readerProvider;
    this.contextProvider = contextProvider;
  }

  public static ReaderContextFactory create(javax.inject.Provider<ReleaseCodeRegistry> readerProvider,
      javax.inject.Provider<NfcSettings> contextProvider) {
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
