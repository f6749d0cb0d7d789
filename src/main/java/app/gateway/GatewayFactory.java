/*
 * Factory for TagAccessFactory objects, each built around the NxpReaderWriter that the provider
 * supplies.
 */
package app.gateway;

import app.nxp.NxpReaderWriter;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Wraps the provider's NxpReaderWriter in a new TagAccessFactory on every get(). Nothing is cached
 * here.
 */
public final class GatewayFactory implements Factory<TagAccessFactory> {
    private final Provider<NxpReaderWriter> provider;

    public GatewayFactory(Provider<NxpReaderWriter> readerWriterProvider) {
        this.provider = readerWriterProvider;
    }

    public static GatewayFactory create(Provider<NxpReaderWriter> readerWriterProvider) {
        return new GatewayFactory(readerWriterProvider);
    }

    /**
     * Static path for callers that already hold a reader-writer. get uses it after asking the
     * provider, so both paths build objects the same way.
     */
    public static TagAccessFactory newInstance(NxpReaderWriter readerWriter) {
        return new TagAccessFactory(readerWriter);
    }

    @Override
    public TagAccessFactory get() {
        return newInstance(provider.get());
    }
}
