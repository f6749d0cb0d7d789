package ch.evvarix.nfcapp.cloud.impl;

/**
 * Each get() builds a new BackgroundUserSyncScheduler around the provided work manager. Instances
 * are not shared.
 */
public final class BackgroundUserSyncSchedulerFactory implements c3.c_2<BackgroundUserSyncScheduler> {
    private final d3.a_2<h0.A_2> provider;

    public BackgroundUserSyncSchedulerFactory(d3.a_2<h0.A_2> provider) {
        this.provider = provider;
    }

    public static BackgroundUserSyncSchedulerFactory create(d3.a_2<h0.A_2> provider) {
        return new BackgroundUserSyncSchedulerFactory(provider);
    }

    public static BackgroundUserSyncScheduler newInstance(h0.A_2 workManager) {
        return new BackgroundUserSyncScheduler(workManager);
    }

    @Override
    public BackgroundUserSyncScheduler get() {
        return newInstance(provider.get());
    }
}
