package ch.evvarix.nfcapp.ui.activities;

import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link BaseActivity2}
 */
public final class InputActivityInjector {

  /**
   * Writes BaseActivity2 fields directly, with no null checks.
   */
  public static void injectPreferences(BaseActivity2 instance, ApplicationPreferences preferences) {
    instance.applicationPrefs = preferences;
  }
  public static void injectInputMethodManager(BaseActivity2 instance, InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }
  /**
   * The ConfigurationUi is wrapped in Lazy and stored as lazyConfigurationUi.
   */
  public static void injectLazyConfigurationUi(BaseActivity2 instance, dagger.Lazy<ConfigurationUi> lazyConfigurationUi) {
    instance.lazyConfigurationUi = lazyConfigurationUi;
  }
}
