package ch.evvarix.nfcapp.ui.activities;

import app.device.command.ProfiledDeviceController;
import app.device.config.ConfigurationListener;

import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.profile.DemoModeSettings;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link ScanActivity}
 */
public final class ScanActivityInjector {
  /**
   * Each method writes one ScanActivity field directly, and the method names do not match the
   * field names.
   */
  public static void injectConfigurationFactory(ScanActivity instance,
      ConfigurationFactory configFactory) {
    instance.configFactory = configFactory;
  }

  /**
   * The ProfileService goes into demoModeSettings.
   */
  public static void injectProfileService(ScanActivity instance,
      DemoModeSettings demoModeSettings) {
    instance.demoModeSettings = demoModeSettings;
  }

  /**
   * The ConfigurationListener goes into javascriptPreComputer.
   */
  public static void injectService(ScanActivity instance,
      ConfigurationListener javascriptPreComputer) {
    instance.javascriptPreComputer = javascriptPreComputer;
  }

  /**
   * The ProfiledDeviceController goes into readConfigurationCommand.
   */
  public static void injectService2(ScanActivity instance,
      ProfiledDeviceController readConfigurationCommand) {
    instance.readConfigurationCommand = readConfigurationCommand;
  }
}
