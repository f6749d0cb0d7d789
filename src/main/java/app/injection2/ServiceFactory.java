/*
 * Exposes the NfcConnectionManager from its provider as an NfcDeviceSession by way of
 * AppModule.bindNfcDeviceSession, which returns the manager itself, so both types refer to one
 * object whenever the provider hands out a shared instance.
 */
package app.injection2;

import app.connection.NfcDeviceSession;
import app.mp.NfcConnectionManager;

public final class ServiceFactory implements dagger.internal.Factory<NfcDeviceSession> {

    public ServiceFactory(AppModule module, javax.inject.Provider<NfcConnectionManager> serviceProvider) {
        this.module = module;
        this.serviceProvider = serviceProvider;
    }
    private final AppModule module;

    private final javax.inject.Provider<NfcConnectionManager> serviceProvider;

    public static ServiceFactory create(AppModule module, javax.inject.Provider<NfcConnectionManager> serviceProvider) {
        return new ServiceFactory(module, serviceProvider);
    }

    public static NfcDeviceSession provideService(AppModule module, NfcConnectionManager service) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.bindNfcDeviceSession(service));
    }

    @Override
    public NfcDeviceSession get() {
        // Each get() asks the provider anew; a null manager fails the not-null check.
        return provideService(module, serviceProvider.get());
    }
}
