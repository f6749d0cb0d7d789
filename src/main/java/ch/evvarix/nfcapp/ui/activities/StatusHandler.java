/*
 * Declares what the status area and cloud session handling of the activities must offer. This
 * covers setting and showing a StatusItem with a click listener, an initialisation step, an
 * authentication check, separate hooks for user-triggered and system-triggered logout, and the
 * options menu callbacks.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * BaseActivity receives an implementation as actionBarHandler through
 * SettingsActivityInjector.injectActionBarHandler.
 */
public interface StatusHandler {

    void setStatus(StatusItem status);

    void setStatusClickListener(View.OnClickListener statusClickListener);

    void showStatus(Activity activity);

    void initialze();

    boolean isUserAuthenticated();

    void handleLogoutRequestedByUser(BaseActivity activity);

    void notifyAboutLogoutBySystem(BaseActivity activity);

    boolean onCreateOptionsMenu(Menu menu, Activity currentActivity);

    /**
     * Takes a BaseActivity, while onCreateOptionsMenu accepts any Activity.
     */
    boolean onOptionsItemSelected(MenuItem item, BaseActivity currentActivity);
}
