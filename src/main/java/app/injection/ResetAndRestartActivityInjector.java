/*
 * Declares the dagger.android injector type for ResetAndRestartActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ResetAndRestartActivity}.
 */
public interface ResetAndRestartActivityInjector extends AndroidInjector<ResetAndRestartActivity> {

    /**
     * Factory that creates an injector for one given ResetAndRestartActivity instance.
     */
    interface ResetAndRestartActivityInjectorBuilder
        extends AndroidInjector.Factory<ResetAndRestartActivity> {}
}
