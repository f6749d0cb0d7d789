package app.gateway;

import nfc.TagReaderWriter;

import d3.a_2;

import injection.InstanceSource;

/**
 * Wraps the provider's TagReaderWriter in a new TagAccessFactory on every get(). Nothing is cached
 * here.
 */
public final class GatewayFactory implements InstanceSource<TagAccessFactory> {
    private final a_2<TagReaderWriter> provider;

    public GatewayFactory(a_2<TagReaderWriter> readerWriterProvider) {
        this.provider = readerWriterProvider;
    }

    public static GatewayFactory create(a_2<TagReaderWriter> readerWriterProvider) {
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
