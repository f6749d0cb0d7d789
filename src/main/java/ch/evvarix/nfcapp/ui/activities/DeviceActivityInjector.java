/*
 * Fills a ConverterBaseActivity with its Bluetooth converter connection, manager, firmware updater
 * and permission checker. It also supplies the cloud status handler, device profile factory, user
 * notice, vibration command and system Vibrator. Each static method writes a different field as
 * given, so the order of injection among them does not matter, and those fields must stay visible
 * to this package.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.os.Vibrator;

import app.device.command.ProgressEvent;
import app.gateway.ActivityLifecycleConnector;
import app.gateway.BluetoothPermissionChecker;
import app.gateway.ConverterConnectionManager;

import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import dagger.MembersInjector;

import notice.UserNotice;

/**
 * MembersInjector for {@link ConverterBaseActivity}
 */
public final class DeviceActivityInjector {
  /**
   * Every method assigns one ConverterBaseActivity field directly.
   */
  public static void injectBluetoothConverterConnectionHandler(ConverterBaseActivity instance,
      ActivityLifecycleConnector bluetoothConverterConnectionHandler) {
    instance.bluetoothConverterConnectionHandler = bluetoothConverterConnectionHandler;
  }

  public static void injectBluetoothConverterManager(ConverterBaseActivity instance,
      ConverterConnectionManager bluetoothConverterManager) {
    instance.bluetoothConverterManager = bluetoothConverterManager;
  }

  public static void injectBluetoothConverterUpdateUi(ConverterBaseActivity instance,
      ConverterFirmwareUpdater bluetoothConverterUpdateUi) {
    // A ConverterFirmwareUpdater is stored under bluetoothConverterUpdateUi.
    instance.bluetoothConverterUpdateUi = bluetoothConverterUpdateUi;
  }

  public static void injectBluetoothSettingsHelper(ConverterBaseActivity instance,
      BluetoothPermissionChecker bluetoothSettingsHelper) {
    // The BluetoothPermissionChecker is kept as bluetoothSettingsHelper.
    instance.bluetoothSettingsHelper = bluetoothSettingsHelper;
  }

  public static void injectCloudStateUiHandler(ConverterBaseActivity instance,
      CloudStateUiHandler cloudStateUiHandler) {
    instance.cloudStateUiHandler = cloudStateUiHandler;
  }

  public static void injectProfileFactory(ConverterBaseActivity instance,
      DeviceProfileFactory deviceProfileFactory) {
    instance.deviceProfileFactory = deviceProfileFactory;
  }

  /**
   * Stores the UserNotice in userNotice.
   */
  public static void injectUserNotice(ConverterBaseActivity instance, UserNotice userNotice) {
    instance.userNotice = userNotice;
  }

  public static void injectVibrateCommand(ConverterBaseActivity instance, ProgressEvent vibrateCommand) {
    // A ProgressEvent fills vibrateCommand; the Vibrator itself arrives separately through
    // injectVibrator.
    instance.vibrateCommand = vibrateCommand;
  }

  public static void injectVibrator(ConverterBaseActivity instance, Vibrator vibrator) {
    instance.vibrator = vibrator;
  }
}
