package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;

/**
 * Every get() builds a new loader and fetches the context from the provider again, so instances
 * are never shared.
 */
public final class KeyStoreLoaderFactory implements c3.c_2<Pkcs12KeyStoreLoader> {
    private final d3.a_2<Context> provider;

    public KeyStoreLoaderFactory(d3.a_2<Context> provider) {
        this.provider = provider;
    }

    public static KeyStoreLoaderFactory create(d3.a_2<Context> provider) {
        return new KeyStoreLoaderFactory(provider);
    }

    public static Pkcs12KeyStoreLoader newInstance(Context context) {
        return new Pkcs12KeyStoreLoader(context);
    }

    @Override
    public Pkcs12KeyStoreLoader get() {
        return newInstance(provider.get());
    }
}
