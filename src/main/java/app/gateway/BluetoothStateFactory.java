/*
 * Factory that builds a BluetoothPermissionChecker from a context, a location manager and a
 * Bluetooth adapter. create only stores the three providers. Each get pulls a value from every
 * provider at that moment and passes them to newInstance, which calls the constructor directly.
 * Every get therefore returns a new checker, and nothing is cached here.
 */
package app.gateway;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class BluetoothStateFactory implements Factory<BluetoothPermissionChecker> {
    private final Provider<Context> contextProvider;
    private final Provider<LocationManager> locationManagerProvider;
    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

    public BluetoothStateFactory(Provider<Context> contextProvider,
                                 Provider<LocationManager> locationManagerProvider,
                                 Provider<BluetoothAdapter> bluetoothAdapterProvider) {
        this.contextProvider = contextProvider;
        this.locationManagerProvider = locationManagerProvider;
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    }

    public static BluetoothStateFactory create(Provider<Context> contextProvider,
                                               Provider<LocationManager> locationManagerProvider,
                                               Provider<BluetoothAdapter> bluetoothAdapterProvider) {
        return new BluetoothStateFactory(contextProvider, locationManagerProvider, bluetoothAdapterProvider);
    }

    /**
     * Static path for callers that already hold the three dependencies; get delegates here after
     * querying the providers.
     */
    public static BluetoothPermissionChecker newInstance(Context context,
                                                         LocationManager locationManager,
                                                         BluetoothAdapter bluetoothAdapter) {
        return new BluetoothPermissionChecker(context, locationManager, bluetoothAdapter);
    }

    @Override
    public BluetoothPermissionChecker get() {
        // The providers are queried in constructor-parameter order on every call. Their values are
        // passed straight through without any checks.
        return newInstance(contextProvider.get(),
                locationManagerProvider.get(),
                bluetoothAdapterProvider.get());
    }
}
