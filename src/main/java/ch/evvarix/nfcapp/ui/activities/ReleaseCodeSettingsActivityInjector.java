/*
 * Injects the release-code settings activity's clipboard manager, input method manager, list
 * adapter and preferences by assigning each to its field.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.ClipboardManager;
import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link ReleaseCodeSettingsActivity}
 */
public final class ReleaseCodeSettingsActivityInjector {
  public static void injectClipboardManager(ReleaseCodeSettingsActivity instance, ClipboardManager clipboardManager) {
    instance.clipboardManager = clipboardManager;
  }
  
  public static void injectInputMethodManager(ReleaseCodeSettingsActivity instance, InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }
  
  public static void injectAdapter(ReleaseCodeSettingsActivity instance, Object adapter) {
    // The adapter arrives typed as Object and is cast here, so anything other than a
    // ReleaseCodeListAdapter fails with ClassCastException during injection; null passes the cast.
    instance.listAdapter = (ReleaseCodeListAdapter) adapter;
  }
  
  public static void injectPreferences(ReleaseCodeSettingsActivity instance, ApplicationPreferences preferences) {
    instance.preferences = preferences;
  }
}
