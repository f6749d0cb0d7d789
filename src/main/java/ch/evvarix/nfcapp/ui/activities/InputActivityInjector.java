package ch.evvarix.nfcapp.ui.activities;

import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link InputActivity}
 */
public final class InputActivityInjector {

  /**
   * Writes InputActivity fields directly, with no null checks.
   */
  public static void injectPreferences(InputActivity instance, ApplicationPreferences preferences) {
    instance.applicationPrefs = preferences;
  }
  public static void injectInputMethodManager(InputActivity instance, InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }
  /**
   * The ConfigurationUi is wrapped in Lazy and stored as lazyConfigurationUi.
   */
  public static void injectLazyConfigurationUi(InputActivity instance, dagger.Lazy<ConfigurationUi> lazyConfigurationUi) {
    instance.lazyConfigurationUi = lazyConfigurationUi;
  }
}
