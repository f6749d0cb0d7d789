/*
 * Dagger factory that builds a BackgroundCloudStatusInfoScheduler on top of the WorkManager it
 * gets from a provider.
 */
package ch.evvarix.nfcapp.cloud.impl;

public final class BackgroundCloudStatusInfoSchedulerFactory implements dagger.internal.Factory<BackgroundCloudStatusInfoScheduler> {
    private final javax.inject.Provider<androidx.work.WorkManager> provider;

    public BackgroundCloudStatusInfoSchedulerFactory(javax.inject.Provider<androidx.work.WorkManager> provider) {
        this.provider = provider;
    }

    public static BackgroundCloudStatusInfoSchedulerFactory create(javax.inject.Provider<androidx.work.WorkManager> provider) {
        return new BackgroundCloudStatusInfoSchedulerFactory(provider);
    }

    public static BackgroundCloudStatusInfoScheduler newInstance(androidx.work.WorkManager workManager) {
        return new BackgroundCloudStatusInfoScheduler(workManager);
    }

    /**
     * No instance is kept: each call fetches the WorkManager from the provider and returns a new
     * scheduler, so any scoping is left to the provider.
     */
    @Override
    public BackgroundCloudStatusInfoScheduler get() {
        return newInstance(provider.get());
    }
}
