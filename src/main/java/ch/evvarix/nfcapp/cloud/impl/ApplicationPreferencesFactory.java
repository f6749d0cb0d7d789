/*
 * Dagger factory that builds a CloudFunctionGuard from ApplicationPreferences.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

public final class ApplicationPreferencesFactory implements dagger.internal.Factory<CloudFunctionGuard> {
    private final javax.inject.Provider<ApplicationPreferences> provider;

    public ApplicationPreferencesFactory(javax.inject.Provider<ApplicationPreferences> provider) {
        this.provider = provider;
    }

    public static ApplicationPreferencesFactory create(javax.inject.Provider<ApplicationPreferences> provider) {
        return new ApplicationPreferencesFactory(provider);
    }

    public static CloudFunctionGuard newInstance(ApplicationPreferences applicationPreferences) {
        return new CloudFunctionGuard(applicationPreferences);
    }

    /**
     * Pulls ApplicationPreferences from the provider on every call and constructs a new guard;
     * newInstance does the same construction without a provider, for callers that already hold the
     * preferences.
     */
    @Override
    public CloudFunctionGuard get() {
        return newInstance(provider.get());
    }
}
