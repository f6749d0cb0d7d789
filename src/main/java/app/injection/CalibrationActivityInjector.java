/*
 * Declares the dagger.android injector type for CalibrationActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.CalibrationActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link CalibrationActivity}.
 */
public interface CalibrationActivityInjector extends AndroidInjector<CalibrationActivity> {
    /**
     * Factory that creates an injector for one given CalibrationActivity instance.
     */
    interface CalibrationActivityInjectorBuilder extends AndroidInjector.Factory<CalibrationActivity> {}
}
