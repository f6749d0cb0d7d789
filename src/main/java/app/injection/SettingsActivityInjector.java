/*
 * Declares the dagger.android injector type for SettingsActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.SettingsActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link SettingsActivity}.
 */
public interface SettingsActivityInjector extends AndroidInjector<SettingsActivity> {
    /**
     * Factory that creates an injector for one given SettingsActivity instance.
     */
    interface SettingsActivityInjectorBuilder extends AndroidInjector.Factory<SettingsActivity> {}
}
