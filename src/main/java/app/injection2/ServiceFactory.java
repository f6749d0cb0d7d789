package app.injection2;

import app.connection.NfcDeviceSession;
import app.mp.NfcConnectionManager;

public final class ServiceFactory implements c3.c_2<NfcDeviceSession> {

    public ServiceFactory(AppModule module, d3.a_2<NfcConnectionManager> serviceProvider) {
        this.module = module;
        this.serviceProvider = serviceProvider;
    }
    private final AppModule module;

    private final d3.a_2<NfcConnectionManager> serviceProvider;

    public static ServiceFactory create(AppModule module, d3.a_2<NfcConnectionManager> serviceProvider) {
        return new ServiceFactory(module, serviceProvider);
    }

    /**
     * The session returned is the same manager object passed in.
     */
    public static NfcDeviceSession provideService(AppModule module, NfcConnectionManager service) {
        return c3.e_2.e(module.bindService(service));
    }

    @Override
    public NfcDeviceSession get() {
        return provideService(module, serviceProvider.get());
    }
}
