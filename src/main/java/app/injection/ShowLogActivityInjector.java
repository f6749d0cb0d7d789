/*
 * Declares the dagger.android injector type for ShowLogActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ShowLogActivity}.
 */
public interface ShowLogActivityInjector extends AndroidInjector<ShowLogActivity> {
    /**
     * Factory that creates an injector for one given ShowLogActivity instance.
     */
    interface ShowLogActivityInjectorBuilder extends AndroidInjector.Factory<ShowLogActivity> {}
}
