package app.injection;

import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link QuataDorActivity}.
 */
public interface QuataDorActivityInjector extends AndroidInjector<QuataDorActivity> {
    /**
     * Factory Dagger uses to build the injector for QuataDorActivity.
     */
    interface QuataDorActivityInjectorBuilder extends AndroidInjector.Factory<QuataDorActivity> {}
}
