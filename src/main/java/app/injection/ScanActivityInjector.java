/*
 * Declares the dagger.android injector type for ScanActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.ScanActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ScanActivity}.
 */
public interface ScanActivityInjector extends AndroidInjector<ScanActivity> {
    /**
     * Factory that creates an injector for one given ScanActivity instance.
     */
    interface ScanActivityInjectorBuilder extends AndroidInjector.Factory<ScanActivity> {}
}
