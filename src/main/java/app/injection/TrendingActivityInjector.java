/*
 * Declares the dagger.android injector type for TrendingActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link TrendingActivity}.
 */
public interface TrendingActivityInjector extends AndroidInjector<TrendingActivity> {
    /**
     * Factory that creates an injector for one given TrendingActivity instance.
     */
    interface TrendingActivityInjectorBuilder extends AndroidInjector.Factory<TrendingActivity> {}
}
