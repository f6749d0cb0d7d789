/*
 * Dagger factory that returns a new CloudConnectorFactory on every get() call, while the factory
 * object itself is a single shared instance.
 */
package ch.evvarix.nfcapp.cloud;

public final class CloudConnectorFactoryProvider implements dagger.internal.Factory<CloudConnectorFactory> {

    public static CloudConnectorFactoryProvider getInstance() {
        return CloudConnectorFactoryProvider.InstanceHolder.getInstance();
    }

    public static CloudConnectorFactory newInstance() {
        return new CloudConnectorFactory();
    }

    @Override
    public CloudConnectorFactory get() {
        return newInstance();
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance reaches this class,
     * and class initialisation makes that creation thread-safe without locks.
     */
    private static final class InstanceHolder {
        private static final CloudConnectorFactoryProvider instance = new CloudConnectorFactoryProvider();

        static CloudConnectorFactoryProvider getInstance() {
            return instance;
        }
    }
}
