package ch.evvarix.nfcapp.ui.activities;

import com.squareup.otto.Bus;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link BaseActivity}
 */
public final class SettingsActivityInjector2 implements MembersInjector<BaseActivity> {

  /**
   * Writes straight into BaseActivity fields. This handler becomes actionBarHandler.
   */
  public static void injectHandler(BaseActivity instance, StatusHandler actionBarHandler) {
    instance.actionBarHandler = actionBarHandler;
  }
  public static void injectListener(BaseActivity instance, Bus eventBus) {
    instance.eventBus = eventBus;
  }
  /**
   * Replaces any earlier preferences.
   */
  public static void injectPreferences(BaseActivity instance, ApplicationPreferences preferences) {
    instance.preferences = preferences;
  }
}
