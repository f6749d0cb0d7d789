/*
 * Exposes the MpTunnelAccessor taken from its provider as a DeviceMemoryAccess, routing it through
 * AppModule.bindDeviceMemoryAccess, which returns that same object.
 */
package app.injection2;

import app.connection.DeviceMemoryAccess;
import app.mp.MpTunnelAccessor;

public final class ControllerFactory implements dagger.internal.Factory<DeviceMemoryAccess> {

    public ControllerFactory(AppModule module, javax.inject.Provider<MpTunnelAccessor> controllerProvider) {
        this.module = module;
        this.controllerProvider = controllerProvider;
    }
    private final AppModule module;

    private final javax.inject.Provider<MpTunnelAccessor> controllerProvider;

    public static ControllerFactory create(AppModule module, javax.inject.Provider<MpTunnelAccessor> controllerProvider) {
        return new ControllerFactory(module, controllerProvider);
    }

    public static DeviceMemoryAccess provideController(AppModule module, MpTunnelAccessor controller) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.bindDeviceMemoryAccess(controller));
    }

    @Override
    public DeviceMemoryAccess get() {
        // The accessor is fetched from the provider on every get(), so whether callers share one
        // instance depends on that provider, not on this class; a null accessor fails the not-null
        // check.
        return provideController(module, controllerProvider.get());
    }
}
