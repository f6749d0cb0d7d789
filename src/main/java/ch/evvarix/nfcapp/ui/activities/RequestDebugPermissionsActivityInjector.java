/*
 * Gives a RequestDebugPermissionsActivity its ApplicationPreferences by assigning them to its
 * applicationPrefs field.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link RequestDebugPermissionsActivity}
 */
public final class RequestDebugPermissionsActivityInjector {
  public static void injectPreferences(RequestDebugPermissionsActivity instance, ApplicationPreferences applicationPrefs) {
    instance.applicationPrefs = applicationPrefs;
  }
}
