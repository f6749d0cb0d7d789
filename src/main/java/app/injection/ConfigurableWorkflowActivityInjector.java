/*
 * Declares the dagger.android injector type for ConfigurableWorkflowActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ConfigurableWorkflowActivity}.
 */
public interface ConfigurableWorkflowActivityInjector extends AndroidInjector<ConfigurableWorkflowActivity> {
    /**
     * Factory that creates an injector for one given ConfigurableWorkflowActivity instance.
     */
    interface ConfigurableWorkflowActivityInjectorBuilder extends AndroidInjector.Factory<ConfigurableWorkflowActivity> {}
}
