/*
 * Declares the dagger.android injector type for ConfigurationActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ConfigurationActivity}.
 */
public interface ConfigurationActivityInjector extends AndroidInjector<ConfigurationActivity> {
    /**
     * Factory that creates an injector for one given ConfigurationActivity instance.
     */
    interface ConfigurationActivityInjectorBuilder extends AndroidInjector.Factory<ConfigurationActivity> {}
}
