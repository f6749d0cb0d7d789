/*
 * Declares the dagger.android injector type for SimpleCommissioningActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link SimpleCommissioningActivity}.
 */
public interface SimpleCommissioningActivityInjector extends AndroidInjector<SimpleCommissioningActivity> {
    /**
     * Factory that creates an injector for one given SimpleCommissioningActivity instance.
     */
    interface SimpleCommissioningActivityInjectorBuilder extends AndroidInjector.Factory<SimpleCommissioningActivity> {}
}
