/*
 * Checks that CrashHandler, once installed as the default uncaught exception handler, reports the
 * throwable to AssistantEventLogEventHandler.logException. It also checks that the throwable is
 * passed on to the handler that was default when CrashHandler was created. A recording handler
 * goes in first, then CrashHandler, then a fresh thread throws.
 */
package app.core;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    /**
     * Captured when the test instance is created, so restore can reinstall the JVM-wide handler;
     * without that, the recording handler would remain in place for later tests.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void anUncaughtExceptionIsLoggedAndHandedToTheHandlerInstalledBefore() throws Exception {
        List<Throwable> logged = new ArrayList<>();
        List<Throwable> handedOn = new ArrayList<>();
        // Must be installed before CrashHandler is constructed, since the test expects crashes to
        // be passed on to the handler default at that moment.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        AssistantEventLogEventHandler eventLog = new AssistantEventLogEventHandler() {
            @Override
            public void logException(Throwable e) {
                logged.add(e);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(RuntimeEnvironment.getApplication(), eventLog));

        IllegalStateException crash = new IllegalStateException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The uncaught exception handler runs on the throwing thread before it ends, so after join
        // both lists are complete.
        thread.join();

        assertEquals(1, logged.size());
        assertSame(crash, logged.get(0));
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
    }
}
