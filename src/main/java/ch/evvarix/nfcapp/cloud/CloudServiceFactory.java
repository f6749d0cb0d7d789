package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleMapper;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

/**
 * Every get() builds a new DefaultCloudRequestBuilder from freshly resolved dependencies. Nothing
 * is cached here.
 */
public final class CloudServiceFactory implements c3.c_2<DefaultCloudRequestBuilder> {

    private final d3.a_2<DeviceDataSampleMapper> cloudSessionProvider;

    private final d3.a_2<ConfigurationFactory> configurationFactoryProvider;

    private final d3.a_2<CloudConnectorFactory> connectorFactoryProvider;

    public CloudServiceFactory(
            d3.a_2<DeviceDataSampleMapper> cloudSessionProvider, d3.a_2<ConfigurationFactory> configurationFactoryProvider,
            d3.a_2<CloudConnectorFactory> connectorFactoryProvider) {
        this.cloudSessionProvider = cloudSessionProvider;
        this.configurationFactoryProvider = configurationFactoryProvider;
        this.connectorFactoryProvider = connectorFactoryProvider;
    }

    public static CloudServiceFactory create(
            d3.a_2<DeviceDataSampleMapper> cloudSessionProvider, d3.a_2<ConfigurationFactory> configurationFactoryProvider,
            d3.a_2<CloudConnectorFactory> connectorFactoryProvider) {
        return new CloudServiceFactory(
                cloudSessionProvider, configurationFactoryProvider, connectorFactoryProvider);
    }

    /**
     * The arguments must stay in the DefaultCloudRequestBuilder constructor's order: sample
     * mapper, configuration factory, then connector factory.
     */
    public static DefaultCloudRequestBuilder newInstance(
            DeviceDataSampleMapper cloudSession, ConfigurationFactory configurationFactory,
            CloudConnectorFactory connectorFactory) {
        return new DefaultCloudRequestBuilder(
                cloudSession, configurationFactory, connectorFactory);
    }

    @Override
    public DefaultCloudRequestBuilder get() {
        return newInstance(cloudSessionProvider.get(), configurationFactoryProvider.get(),
                connectorFactoryProvider.get());
    }

}
