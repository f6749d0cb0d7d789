/*
 * Declares the dagger.android injector type for CloudLoginActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link CloudLoginActivity}.
 */
public interface CloudLoginActivityInjector extends AndroidInjector<CloudLoginActivity> {
    /**
     * Factory that creates an injector for one given CloudLoginActivity instance.
     */
    interface CloudLoginActivityInjectorBuilder extends AndroidInjector.Factory<CloudLoginActivity> {}
}
