package ch.evvarix.nfcapp.ui.activities;

import dagger.MembersInjector;

import app.device.command.ConfigWriteController;

/**
 * MembersInjector for {@link TransmitActivity}
 */
public final class NfcActivityInjector {
  /**
   * Assigns writeConfigurationCommand directly, so the field must stay package-visible.
   */
  public static void injectWriteConfigurationCommand(TransmitActivity instance, ConfigWriteController writeCommand) {
    instance.writeConfigurationCommand = writeCommand;
  }
}
