package ch.evvarix.nfcapp.cloud.impl;

/**
 * Each get() builds a new BackgroundCloudStatusInfoScheduler around the provided work manager.
 * Instances are not shared.
 */
public final class BackgroundCloudStatusInfoSchedulerFactory implements c3.c_2<BackgroundCloudStatusInfoScheduler> {
    private final d3.a_2<h0.A_2> provider;

    public BackgroundCloudStatusInfoSchedulerFactory(d3.a_2<h0.A_2> provider) {
        this.provider = provider;
    }

    public static BackgroundCloudStatusInfoSchedulerFactory create(d3.a_2<h0.A_2> provider) {
        return new BackgroundCloudStatusInfoSchedulerFactory(provider);
    }

    public static BackgroundCloudStatusInfoScheduler newInstance(h0.A_2 workManager) {
        return new BackgroundCloudStatusInfoScheduler(workManager);
    }

    @Override
    public BackgroundCloudStatusInfoScheduler get() {
        return newInstance(provider.get());
    }
}
