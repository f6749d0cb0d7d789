/*
 * Fills a ScanActivity with its configuration factory, demo mode settings, a ConfigurationListener
 * and a ProfiledDeviceController by writing each into the matching field. The fields must stay
 * visible to this package.
 */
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
   * Each method writes one ScanActivity field directly.
   */
  public static void injectConfigurationFactory(ScanActivity instance,
      ConfigurationFactory configFactory) {
    instance.configFactory = configFactory;
  }

  public static void injectDemoModeSettings(ScanActivity instance,
      DemoModeSettings demoModeSettings) {
    instance.demoModeSettings = demoModeSettings;
  }

  public static void injectJavascriptPreComputer(ScanActivity instance,
      ConfigurationListener javascriptPreComputer) {
    // The ConfigurationListener is stored under javascriptPreComputer.
    instance.javascriptPreComputer = javascriptPreComputer;
  }

  public static void injectReadConfigurationCommand(ScanActivity instance,
      ProfiledDeviceController readConfigurationCommand) {
    // The ProfiledDeviceController fills readConfigurationCommand.
    instance.readConfigurationCommand = readConfigurationCommand;
  }
}
