/*
 * Dagger factory that builds a new StringResolver from the provided context on every get(). create
 * wraps the context provider, and newInstance lets code that already has a context build a
 * resolver directly, without a provider.
 */
package ch.ergon.android.util;

import android.content.Context;

public final class StringResolverFactory implements dagger.internal.Factory<StringResolver> {

    private final javax.inject.Provider<Context> contextProvider;

    public StringResolverFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static StringResolverFactory create(javax.inject.Provider<Context> contextProvider) {
        return new StringResolverFactory(contextProvider);
    }

    public static StringResolver newInstance(Context context) {
        return new StringResolver(context);
    }

    @Override
    public StringResolver get() {
        return newInstance(contextProvider.get());
    }

}
