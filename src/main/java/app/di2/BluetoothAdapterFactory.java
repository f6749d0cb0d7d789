/*
 * Supplies BluetoothAdapter from AppModule.provideBluetoothAdapter, which reads the platform
 * default adapter.
 */
package app.di2;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;

public final class BluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  private final AppModule module;

  public BluetoothAdapterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BluetoothAdapter get() {
    return provideInstance(module);
  }

  public static BluetoothAdapterFactory create(AppModule module) {
    return new BluetoothAdapterFactory(module);
  }

  public static BluetoothAdapter provideInstance(AppModule module) {
    // No null check here: on a device without Bluetooth this returns null, and consumers such as
    // ApplicationPreferences receive it.
    return module.provideBluetoothAdapter();
  }
}
