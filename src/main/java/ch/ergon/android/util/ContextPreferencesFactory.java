package ch.ergon.android.util;

import android.content.Context;

import app.core.DebugPermissionChecker;
import ch.evvarix.nfcapp.application.ApplicationPreferences;

/**
 * Despite its name, this builds a LoggingInitializer from three providers.
 */
public final class ContextPreferencesFactory implements c3.c_2<LoggingInitializer> {

    private final d3.a_2<Context> contextProvider;
    private final d3.a_2<ApplicationPreferences> preferencesProvider;
    private final d3.a_2<DebugPermissionChecker> permissionCheckerProvider;

    public ContextPreferencesFactory(d3.a_2<Context> contextProvider, d3.a_2<ApplicationPreferences> preferencesProvider, d3.a_2<DebugPermissionChecker> permissionCheckerProvider) {
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.permissionCheckerProvider = permissionCheckerProvider;
    }

    public static ContextPreferencesFactory create(d3.a_2<Context> contextProvider, d3.a_2<ApplicationPreferences> preferencesProvider, d3.a_2<DebugPermissionChecker> permissionCheckerProvider) {
        return new ContextPreferencesFactory(contextProvider, preferencesProvider, permissionCheckerProvider);
    }

    /**
     * Static so an instance can be built directly from values, without providers.
     */
    public static LoggingInitializer provideInstance(Context context, ApplicationPreferences preferences, DebugPermissionChecker permissionChecker) {
        return new LoggingInitializer(context, preferences, permissionChecker);
    }

    @Override
    public LoggingInitializer get() {
        // Every call builds a new LoggingInitializer from the providers' current values; nothing
        // is cached.
        return provideInstance(contextProvider.get(), preferencesProvider.get(), permissionCheckerProvider.get());
    }

}
