/*
 * Declares the dagger.android injector type for RequestDebugPermissionsActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link RequestDebugPermissionsActivity}.
 */
public interface RequestDebugPermissionsActivityInjector extends AndroidInjector<RequestDebugPermissionsActivity> {
    /**
     * Factory that creates an injector for one given RequestDebugPermissionsActivity instance.
     */
    interface RequestDebugPermissionsActivityInjectorBuilder extends AndroidInjector.Factory<RequestDebugPermissionsActivity> {}
}
