/*
 * Declares the dagger.android injector type for StartUpActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.StartUpActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link StartUpActivity}.
 */
public interface StartUpActivityInjector extends AndroidInjector<StartUpActivity> {
    /**
     * Factory that creates an injector for one given StartUpActivity instance.
     */
    interface StartUpActivityInjectorBuilder extends AndroidInjector.Factory<StartUpActivity> {}
}
