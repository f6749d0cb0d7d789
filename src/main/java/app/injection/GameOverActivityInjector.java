/*
 * Declares the dagger.android injector type for GameOverActivity.
 */
package app.injection;

import ch.evvarix.nfcapp.game.activities.GameOverActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link GameOverActivity}.
 */
public interface GameOverActivityInjector extends AndroidInjector<GameOverActivity> {
    /**
     * Factory that creates an injector for one given GameOverActivity instance.
     */
    interface GameOverActivityInjectorBuilder extends AndroidInjector.Factory<GameOverActivity> {}
}
