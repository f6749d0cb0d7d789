package ch.evvarix.nfcapp.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CrashHandler;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;

/** The manifest's Application starts with the real DI component. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void onCreateInjectsTheApplicationAndItsActivities() {
        EvvarixAssistantApplication app = (EvvarixAssistantApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getAppComponent());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // the configurator applied the settings' defaults and opened the event log database
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getAll().size() > 0);
        assertNotNull(com.raizlabs.android.dbflow.config.FlowManager.getDatabase("ApplicationDatabase"));
        // the background workers' service (its upload scheduler needs WorkManager, which the manifest's
        // startup provider initializes; Robolectric creates providers only when asked)
        androidx.work.impl.WorkManagerImpl.setDelegate(null); // a WorkManager another test left in this JVM
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "ch.evvarix.nfcassistant.androidx-startup");
        assertNotNull(app.getAppComponent().getCloudRequestExecutor());
        // an activity that calls AndroidInjection.inject gets the app's bindings
        RequestDebugPermissionsActivity activity = Robolectric.buildActivity(RequestDebugPermissionsActivity.class).create().get();
        assertEquals(app.applicationPreferences, activity.getApplicationPrefs());
    }
}
