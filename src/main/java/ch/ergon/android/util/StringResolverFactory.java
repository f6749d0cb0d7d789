package ch.ergon.android.util;

import android.content.Context;

/**
 * Each get() builds a new StringResolver from the provided context; nothing is cached between
 * calls.
 */
public final class StringResolverFactory implements c3.c_2<StringResolver> {

    private final d3.a_2<Context> contextProvider;

    public StringResolverFactory(d3.a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static StringResolverFactory create(d3.a_2<Context> contextProvider) {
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
