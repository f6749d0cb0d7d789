/*
 * Dagger factory that builds a LoggingInitializer from a context, the application preferences and
 * a debug permission checker. Each get() asks all three providers for a value and constructs a new
 * LoggingInitializer, so nothing is cached here. create wraps the providers, and provideInstance
 * lets callers that already hold the three values build one directly.
 */
package ch.ergon.android.util;

import android.content.Context;

import app.core.DebugPermissionChecker;
import ch.evvarix.nfcapp.application.ApplicationPreferences;

public final class ContextPreferencesFactory implements dagger.internal.Factory<LoggingInitializer> {

    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<ApplicationPreferences> preferencesProvider;
    private final javax.inject.Provider<DebugPermissionChecker> permissionCheckerProvider;

    public ContextPreferencesFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ApplicationPreferences> preferencesProvider, javax.inject.Provider<DebugPermissionChecker> permissionCheckerProvider) {
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.permissionCheckerProvider = permissionCheckerProvider;
    }

    public static ContextPreferencesFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ApplicationPreferences> preferencesProvider, javax.inject.Provider<DebugPermissionChecker> permissionCheckerProvider) {
        return new ContextPreferencesFactory(contextProvider, preferencesProvider, permissionCheckerProvider);
    }

    public static LoggingInitializer provideInstance(Context context, ApplicationPreferences preferences, DebugPermissionChecker permissionChecker) {
        return new LoggingInitializer(context, preferences, permissionChecker);
    }

    @Override
    public LoggingInitializer get() {
        // The providers are read in the order of the LoggingInitializer constructor's parameters;
        // changing that constructor means changing this call and provideInstance.
        return provideInstance(contextProvider.get(), preferencesProvider.get(), permissionCheckerProvider.get());
    }

}
