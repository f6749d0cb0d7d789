/*
 * Dagger factory for CloudRequestRepository. Each get() fetches a CloudRequestEventLogger from its
 * provider and runs it through the static provide(). provide() calls
 * CloudModule.createCloudRequestRepository and throws NullPointerException if the module returns
 * null.
 */
package app.di2;

import app.cloud.store.CloudRequestRepository;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;

public final class CloudServiceProviderFactory implements dagger.internal.Factory<CloudRequestRepository> {
  private final CloudModule module;

  /**
   * Source of the event logger handed to the repository; it is read once per get() call.
   */
  private final javax.inject.Provider<CloudRequestEventLogger> connectorProvider;

  public CloudServiceProviderFactory(CloudModule module,
      javax.inject.Provider<CloudRequestEventLogger> connectorProvider) {
    this.module = module;
    this.connectorProvider = connectorProvider;
  }

  public static CloudServiceProviderFactory create(CloudModule module,
      javax.inject.Provider<CloudRequestEventLogger> connectorProvider) {
    return new CloudServiceProviderFactory(module, connectorProvider);
  }

  /**
   * The logger is passed through createCloudRequestRepository straight into the CloudRequestRepository
   * constructor.
   */
  public static CloudRequestRepository provide(CloudModule instance,
      CloudRequestEventLogger connectorProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createCloudRequestRepository(connectorProvider));
  }

  @Override
  public CloudRequestRepository get() {
    // The module constructs with new, so two get() calls give two repositories. They may share one
    // logger if the logger provider is scoped.
    return provide(module, connectorProvider.get());
  }
}
