/*
 * Supplies AnalyticsPublisher instances to Dagger: get asks both providers for their current
 * values and hands them to newPublisher, which only calls the constructor.
 */
package ch.evvarix.nfcapp.analytics;

import com.squareup.otto.Bus;

import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsPublisherFactory implements Factory<AnalyticsPublisher> {
  private final Provider<CloudRequestBuilder> cloudRequestFactoryProvider;
  private final Provider<Bus> cloudRequestQueueProvider;

  public AnalyticsPublisherFactory(Provider<CloudRequestBuilder> cloudRequestFactoryProvider,
      Provider<Bus> cloudRequestQueueProvider) {
    this.cloudRequestFactoryProvider = cloudRequestFactoryProvider;
    this.cloudRequestQueueProvider = cloudRequestQueueProvider;
  }

  /**
   * Static entry point for wiring code; it only keeps the two providers and resolves neither of
   * them until get is called.
   */
  public static  AnalyticsPublisherFactory providerOf(
      Provider<CloudRequestBuilder> cloudRequestFactoryProvider,
      Provider<Bus> cloudRequestQueueProvider) {
    return new AnalyticsPublisherFactory(cloudRequestFactoryProvider, cloudRequestQueueProvider);
  }

  /**
   * Builds a publisher from instances that are already resolved, bypassing the providers; the
   * argument order matches the publisher constructor.
   */
  public static AnalyticsPublisher newPublisher(CloudRequestBuilder cloudRequestFactory,
      Bus cloudRequestQueue) {
    return new AnalyticsPublisher(cloudRequestFactory, cloudRequestQueue);
  }

  @Override
  public AnalyticsPublisher get() {
    // Each call resolves both providers again and builds a new publisher, so whether publishers
    // share a builder and bus depends on what those providers return.
    return newPublisher(cloudRequestFactoryProvider.get(), cloudRequestQueueProvider.get());
  }
}
