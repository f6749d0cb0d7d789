/*
 * Dagger factory that wraps a provided WorkManager in a new BackgroundUserSyncScheduler.
 */
package ch.evvarix.nfcapp.cloud.impl;

public final class BackgroundUserSyncSchedulerFactory implements dagger.internal.Factory<BackgroundUserSyncScheduler> {
    private final javax.inject.Provider<androidx.work.WorkManager> provider;

    public BackgroundUserSyncSchedulerFactory(javax.inject.Provider<androidx.work.WorkManager> provider) {
        this.provider = provider;
    }

    public static BackgroundUserSyncSchedulerFactory create(javax.inject.Provider<androidx.work.WorkManager> provider) {
        return new BackgroundUserSyncSchedulerFactory(provider);
    }

    public static BackgroundUserSyncScheduler newInstance(androidx.work.WorkManager workManager) {
        return new BackgroundUserSyncScheduler(workManager);
    }

    /**
     * Each call resolves the provider again and builds a separate scheduler; newInstance does the
     * same construction for callers that already have a WorkManager.
     */
    @Override
    public BackgroundUserSyncScheduler get() {
        return newInstance(provider.get());
    }
}
