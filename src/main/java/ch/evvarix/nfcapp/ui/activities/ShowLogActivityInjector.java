/*
 * Assigns the SafTools dependency directly to the ShowLogActivity field of the same name.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.ergon.android.util.saf.SafTools;

import dagger.MembersInjector;

public final class ShowLogActivityInjector {
  public static void injectSafTools(ShowLogActivity instance, SafTools safTools) {
    instance.safTools = safTools;
  }
}
