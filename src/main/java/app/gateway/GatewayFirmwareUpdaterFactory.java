/*
 * Builds a GatewayFirmwareUpdater from a Resources provider. create stores the provider, and each
 * get fetches Resources and constructs a new updater through newInstance; nothing is cached.
 */
package app.gateway;

import android.content.res.Resources;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class GatewayFirmwareUpdaterFactory implements Factory<GatewayFirmwareUpdater> {
    private final Provider<Resources> resourcesProvider;

    public GatewayFirmwareUpdaterFactory(Provider<Resources> resourcesProvider) {
        this.resourcesProvider = resourcesProvider;
    }

    public static GatewayFirmwareUpdaterFactory create(Provider<Resources> resourcesProvider) {
        return new GatewayFirmwareUpdaterFactory(resourcesProvider);
    }

    /**
     * Direct construction for callers that already hold Resources.
     */
    public static GatewayFirmwareUpdater newInstance(Resources resources) {
        return new GatewayFirmwareUpdater(resources);
    }

    @Override
    public GatewayFirmwareUpdater get() {
        return newInstance(resourcesProvider.get());
    }
}
