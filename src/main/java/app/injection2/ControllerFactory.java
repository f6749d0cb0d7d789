package app.injection2;

import app.connection.DeviceMemoryAccess;
import app.mp.MpTunnelAccessor;

public final class ControllerFactory implements c3.c_2<DeviceMemoryAccess> {

    public ControllerFactory(AppModule module, d3.a_2<MpTunnelAccessor> controllerProvider) {
        this.module = module;
        this.controllerProvider = controllerProvider;
    }
    private final AppModule module;

    private final d3.a_2<MpTunnelAccessor> controllerProvider;

    public static ControllerFactory create(AppModule module, d3.a_2<MpTunnelAccessor> controllerProvider) {
        return new ControllerFactory(module, controllerProvider);
    }

    /**
     * The returned DeviceMemoryAccess is the very MpTunnelAccessor passed in.
     */
    public static DeviceMemoryAccess provideController(AppModule module, MpTunnelAccessor controller) {
        return c3.e_2.e(module.bindController(controller));
    }

    @Override
    public DeviceMemoryAccess get() {
        return provideController(module, controllerProvider.get());
    }
}
