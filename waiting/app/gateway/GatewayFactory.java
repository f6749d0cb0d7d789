package app.gateway;

import nfc.TagReaderWriter;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Wraps the provider's TagReaderWriter in a new TagAccessFactory on every get(). Nothing is cached
 * here.
 */
public final class GatewayFactory implements Factory<TagAccessFactory> {
    private final Provider<TagReaderWriter> provider;

    public GatewayFactory(Provider<TagReaderWriter> readerWriterProvider) {
        this.provider = readerWriterProvider;
    }

    public static GatewayFactory create(Provider<TagReaderWriter> readerWriterProvider) {
        return new GatewayFactory(readerWriterProvider);
    }

    public static TagAccessFactory newInstance(TagReaderWriter readerWriter) {
        return new TagAccessFactory(readerWriter);
    }

    @Override
    public TagAccessFactory get() {
        return newInstance(provider.get());
    }
}
