/*
 * Declares the dagger.android injector type for CloudDeviceResetActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link CloudDeviceResetActivity}.
 */
public interface CloudDeviceResetActivityInjector extends AndroidInjector<CloudDeviceResetActivity> {
    /**
     * Factory that creates an injector for one given CloudDeviceResetActivity instance.
     */
    interface CloudDeviceResetActivityInjectorBuilder extends AndroidInjector.Factory<CloudDeviceResetActivity> {}
}
