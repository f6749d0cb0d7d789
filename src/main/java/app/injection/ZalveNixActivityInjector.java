package app.injection;

import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link ZalveNixActivity}.
 */
public interface ZalveNixActivityInjector extends AndroidInjector<ZalveNixActivity> {
    /**
     * Factory Dagger uses to build the injector for ZalveNixActivity.
     */
    interface ZalveNixActivityInjectorBuilder extends AndroidInjector.Factory<ZalveNixActivity> {}
}
