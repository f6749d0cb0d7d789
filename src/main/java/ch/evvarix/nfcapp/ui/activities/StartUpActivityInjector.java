/*
 * Gives a StartUpActivity its application preferences and device profile factory, each through a
 * static method that writes the field directly.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link StartUpActivity}
 */
public final class StartUpActivityInjector {
  public static void injectPreferences(StartUpActivity instance, ApplicationPreferences applicationPrefs) {
    instance.applicationPrefs = applicationPrefs;
  }

  public static void injectProfileFactory(StartUpActivity instance,
      DeviceProfileFactory deviceProfileFactory) {
    instance.deviceProfileFactory = deviceProfileFactory;
  }
}
