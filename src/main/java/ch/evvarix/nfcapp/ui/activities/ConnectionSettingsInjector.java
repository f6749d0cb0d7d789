/*
 * Static setters that assign each ConnectionSettingsActivity dependency directly to its field:
 * preferences, the converter connection manager, the Bluetooth permission checker, the lifecycle
 * connector and a Handler. Because another class writes these fields, they cannot be private, and
 * nothing here checks for null.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.os.Handler;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

import app.gateway.ActivityLifecycleConnector;
import app.gateway.BluetoothPermissionChecker;
import app.gateway.ConverterConnectionManager;

public final class ConnectionSettingsInjector {
  public static void injectPreferences(ConnectionSettingsActivity instance,
      ApplicationPreferences preferences) {
    instance.applicationPreferences = preferences;
  }

  /**
   * The connection manager is stored in the field named bluetoothConverterManager.
   */
  public static void injectConnectionManager(ConnectionSettingsActivity instance,
      ConverterConnectionManager connectionManager) {
    instance.bluetoothConverterManager = connectionManager;
  }

  public static void injectBluetoothSettingsHelper(ConnectionSettingsActivity instance,
      BluetoothPermissionChecker bluetoothSettingsHelper) {
    instance.bluetoothSettingsHelper = bluetoothSettingsHelper;
  }

  public static void injectConnectionHandler(ConnectionSettingsActivity instance,
      ActivityLifecycleConnector connectionHandler) {
    instance.connectionHandler = connectionHandler;
  }

  public static void injectHandler(ConnectionSettingsActivity instance, Handler handler) {
    instance.handler = handler;
  }
}
