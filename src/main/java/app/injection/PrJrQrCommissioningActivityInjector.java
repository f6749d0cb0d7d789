/*
 * Declares the dagger.android injector type for PrJrQrCommissioningActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.PrJrQrCommissioningActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link PrJrQrCommissioningActivity}.
 */
public interface PrJrQrCommissioningActivityInjector extends AndroidInjector<PrJrQrCommissioningActivity> {
    /**
     * Factory that creates an injector for one given PrJrQrCommissioningActivity instance.
     */
    interface PrJrQrCommissioningActivityInjectorBuilder extends AndroidInjector.Factory<PrJrQrCommissioningActivity> {}
}
