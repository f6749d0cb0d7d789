/*
 * Declares the dagger.android injector type for DigitalOwnershipWorkflowActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link DigitalOwnershipWorkflowActivity}.
 */
public interface DigitalOwnershipWorkflowActivityInjector extends AndroidInjector<DigitalOwnershipWorkflowActivity> {
    /**
     * Factory that creates an injector for one given DigitalOwnershipWorkflowActivity instance.
     */
    interface DigitalOwnershipWorkflowActivityInjectorBuilder extends AndroidInjector.Factory<DigitalOwnershipWorkflowActivity> {}
}
