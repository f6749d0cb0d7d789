/*
 * Declares the dagger.android injector type for ReleaseCodeSettingsActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ReleaseCodeSettingsActivity}.
 */
public interface ReleaseCodeSettingsActivityInjector extends AndroidInjector<ReleaseCodeSettingsActivity> {
    /**
     * Factory that creates an injector for one given ReleaseCodeSettingsActivity instance.
     */
    interface ReleaseCodeSettingsActivityInjectorBuilder extends AndroidInjector.Factory<ReleaseCodeSettingsActivity> {}
}
