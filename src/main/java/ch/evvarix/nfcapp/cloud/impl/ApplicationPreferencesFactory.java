package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

/**
 * Each get() builds a new CloudFunctionGuard from the provided ApplicationPreferences. Nothing is
 * cached.
 */
public final class ApplicationPreferencesFactory implements c3.c_2<CloudFunctionGuard> {
    private final d3.a_2<ApplicationPreferences> provider;

    public ApplicationPreferencesFactory(d3.a_2<ApplicationPreferences> provider) {
        this.provider = provider;
    }

    public static ApplicationPreferencesFactory create(d3.a_2<ApplicationPreferences> provider) {
        return new ApplicationPreferencesFactory(provider);
    }

    public static CloudFunctionGuard newInstance(ApplicationPreferences applicationPreferences) {
        return new CloudFunctionGuard(applicationPreferences);
    }

    @Override
    public CloudFunctionGuard get() {
        return newInstance(provider.get());
    }
}
