/*
 * Dagger factory that builds a new Pkcs12KeyStoreLoader on each get(), taking the Context from the
 * injected provider at that moment; the static newInstance builds one directly from a Context.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;

public final class KeyStoreLoaderFactory implements dagger.internal.Factory<Pkcs12KeyStoreLoader> {
    private final javax.inject.Provider<Context> provider;

    public KeyStoreLoaderFactory(javax.inject.Provider<Context> provider) {
        this.provider = provider;
    }

    public static KeyStoreLoaderFactory create(javax.inject.Provider<Context> provider) {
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
