/*
 * Declares the dagger.android injector type for ShowReportsActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ShowReportsActivity}.
 */
public interface ShowReportsActivityInjector extends AndroidInjector<ShowReportsActivity> {
    /**
     * Factory that creates an injector for one given ShowReportsActivity instance.
     */
    interface ShowReportsActivityInjectorBuilder extends AndroidInjector.Factory<ShowReportsActivity> {}
}
