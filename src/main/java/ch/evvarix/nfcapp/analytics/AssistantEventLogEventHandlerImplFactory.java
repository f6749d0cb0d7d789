/*
 * Supplies AssistantEventLogEventHandlerImpl instances to Dagger: get resolves the publisher,
 * preferences, Android context and cloud connector factory from their providers and passes them,
 * in that order, to newHandler, which calls the handler constructor. Each call to get yields a new
 * handler.
 */
package ch.evvarix.nfcapp.analytics;

import android.content.Context;

import app.core.Preferences;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssistantEventLogEventHandlerImplFactory implements Factory<AssistantEventLogEventHandlerImpl> {
  private final Provider<AnalyticsPublisher> publisherProvider;
  private final Provider<Preferences> settingsProvider;
  private final Provider<Context> contextProvider;
  private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;

  public AssistantEventLogEventHandlerImplFactory(Provider<AnalyticsPublisher> publisherProvider,
      Provider<Preferences> settingsProvider, Provider<Context> contextProvider,
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider) {
    this.publisherProvider = publisherProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
  }

  /**
   * Only keeps the four providers; none of them is resolved until get runs.
   */
  public static AssistantEventLogEventHandlerImplFactory providerOf(
      Provider<AnalyticsPublisher> publisherProvider, Provider<Preferences> settingsProvider,
      Provider<Context> contextProvider,
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider) {
    return new AssistantEventLogEventHandlerImplFactory(publisherProvider, settingsProvider,
        contextProvider, cloudConnectorFactoryProvider);
  }

  /**
   * Lets wiring code build a handler from instances that are already resolved; the argument order
   * must match the handler constructor.
   */
  public static AssistantEventLogEventHandlerImpl newHandler(AnalyticsPublisher publisher,
      Preferences settings, Context context, CloudConnectorFactory cloudConnectorFactory) {
    return new AssistantEventLogEventHandlerImpl(publisher, settings, context,
        cloudConnectorFactory);
  }

  @Override
  public AssistantEventLogEventHandlerImpl get() {
    // Every call asks each provider again, so each handler gets whatever instances the providers
    // return at that moment.
    return newHandler(publisherProvider.get(), settingsProvider.get(), contextProvider.get(),
        cloudConnectorFactoryProvider.get());
  }
}
