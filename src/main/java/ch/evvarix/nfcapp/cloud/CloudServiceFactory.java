/*
 * Dagger factory that builds a DefaultCloudRequestBuilder from three injected dependencies. get()
 * pulls a value from each provider at call time and passes them to newInstance, so no builder is
 * cached here, and whether the dependencies are shared depends on how their providers are scoped.
 * create only wraps the providers, while newInstance is the direct path when the three objects are
 * already at hand.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleMapper;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

public final class CloudServiceFactory implements dagger.internal.Factory<DefaultCloudRequestBuilder> {

    private final javax.inject.Provider<DeviceDataSampleMapper> cloudSessionProvider;

    private final javax.inject.Provider<ConfigurationFactory> configurationFactoryProvider;

    private final javax.inject.Provider<CloudConnectorFactory> connectorFactoryProvider;

    public CloudServiceFactory(
            javax.inject.Provider<DeviceDataSampleMapper> cloudSessionProvider, javax.inject.Provider<ConfigurationFactory> configurationFactoryProvider,
            javax.inject.Provider<CloudConnectorFactory> connectorFactoryProvider) {
        this.cloudSessionProvider = cloudSessionProvider;
        this.configurationFactoryProvider = configurationFactoryProvider;
        this.connectorFactoryProvider = connectorFactoryProvider;
    }

    public static CloudServiceFactory create(
            javax.inject.Provider<DeviceDataSampleMapper> cloudSessionProvider, javax.inject.Provider<ConfigurationFactory> configurationFactoryProvider,
            javax.inject.Provider<CloudConnectorFactory> connectorFactoryProvider) {
        return new CloudServiceFactory(
                cloudSessionProvider, configurationFactoryProvider, connectorFactoryProvider);
    }

    public static DefaultCloudRequestBuilder newInstance(
            DeviceDataSampleMapper cloudSession, ConfigurationFactory configurationFactory,
            CloudConnectorFactory connectorFactory) {
        return new DefaultCloudRequestBuilder(
                cloudSession, configurationFactory, connectorFactory);
    }

    @Override
    public DefaultCloudRequestBuilder get() {
        // Argument order must match the DefaultCloudRequestBuilder constructor: sample mapper,
        // configuration factory, connector factory.
        return newInstance(cloudSessionProvider.get(), configurationFactoryProvider.get(),
                connectorFactoryProvider.get());
    }

}
