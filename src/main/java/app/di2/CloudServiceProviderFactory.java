package app.di2;

import app.cloud.store.CloudRequestRepository;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;

/**
 * Builds CloudRequestRepository through CloudModule, not AppModule, from a
 * CloudRequestEventLogger.
 */
public final class CloudServiceProviderFactory implements c3.c_2<CloudRequestRepository> {
  private final CloudModule module;

  private final d3.a_2<CloudRequestEventLogger> connectorProvider;

  public CloudServiceProviderFactory(CloudModule module,
      d3.a_2<CloudRequestEventLogger> connectorProvider) {
    this.module = module;
    this.connectorProvider = connectorProvider;
  }

  public static CloudServiceProviderFactory create(CloudModule module,
      d3.a_2<CloudRequestEventLogger> connectorProvider) {
    return new CloudServiceProviderFactory(module, connectorProvider);
  }

  /**
   * The logger is passed through createCloudService straight into the CloudRequestRepository
   * constructor.
   */
  public static CloudRequestRepository provide(CloudModule instance,
      CloudRequestEventLogger connectorProvider) {
    return c3.e_2.e(instance.createCloudService(connectorProvider));
  }

  @Override
  public CloudRequestRepository get() {
    return provide(module, connectorProvider.get());
  }
}
