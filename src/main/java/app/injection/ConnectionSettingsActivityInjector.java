/*
 * Declares the dagger.android injector type for ConnectionSettingsActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ConnectionSettingsActivity}.
 */
public interface ConnectionSettingsActivityInjector extends AndroidInjector<ConnectionSettingsActivity> {
    /**
     * Factory that creates an injector for one given ConnectionSettingsActivity instance.
     */
    interface ConnectionSettingsActivityInjectorBuilder extends AndroidInjector.Factory<ConnectionSettingsActivity> {}
}
