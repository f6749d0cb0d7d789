package app.gateway;

import android.content.res.Resources;

import d3.a_2;

import injection.InstanceSource;

/**
 * Each get() creates a new GatewayFirmwareUpdater with Resources taken from the provider at that
 * moment. The static newInstance bypasses the provider.
 */
public final class GatewayFirmwareUpdaterFactory implements InstanceSource<GatewayFirmwareUpdater> {
    private final a_2<Resources> resourcesProvider;

    public GatewayFirmwareUpdaterFactory(a_2<Resources> resourcesProvider) {
        this.resourcesProvider = resourcesProvider;
    }

    public static GatewayFirmwareUpdaterFactory create(a_2<Resources> resourcesProvider) {
        return new GatewayFirmwareUpdaterFactory(resourcesProvider);
    }

    public static GatewayFirmwareUpdater newInstance(Resources resources) {
        return new GatewayFirmwareUpdater(resources);
    }

    @Override
    public GatewayFirmwareUpdater get() {
        return newInstance(resourcesProvider.get());
    }
}
