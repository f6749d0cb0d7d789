/*
 * Supplies NfcConnectionManager instances to Dagger. Each of the five fields holds a
 * javax.inject.Provider. get() asks every provider for a value in constructor order (tag factory,
 * event handler, selector, config reader, settings) and passes them to the static newOperation,
 * which calls the constructor. Nothing is cached, so each get() call yields a new manager; whether
 * its dependencies are shared depends on how their providers are scoped. The static create and
 * newOperation let code build the factory or a manager directly, without going through get().
 */
package app.mp;

import app.connection.NfcSettings;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

public final class AssistantOperationFactory implements dagger.internal.Factory<NfcConnectionManager> {
  private final javax.inject.Provider<TagFactory> tagFactoryProvider;

  private final javax.inject.Provider<AssistantEventLogEventHandler> eventHandlerProvider;

  private final javax.inject.Provider<TagSessionSelector> selectorProvider;

  private final javax.inject.Provider<DeviceConfigReader> configSourceProvider;

  private final javax.inject.Provider<NfcSettings> contextProvider;

  public AssistantOperationFactory(javax.inject.Provider<TagFactory> tagFactoryProvider,
      javax.inject.Provider<AssistantEventLogEventHandler> eventHandlerProvider, javax.inject.Provider<TagSessionSelector> selectorProvider,
      javax.inject.Provider<DeviceConfigReader> configSourceProvider, javax.inject.Provider<NfcSettings> contextProvider) {
    this.tagFactoryProvider = tagFactoryProvider;
    this.eventHandlerProvider = eventHandlerProvider;
    this.selectorProvider = selectorProvider;
    this.configSourceProvider = configSourceProvider;
    this.contextProvider = contextProvider;
  }

  public static AssistantOperationFactory create(javax.inject.Provider<TagFactory> tagFactoryProvider,
      javax.inject.Provider<AssistantEventLogEventHandler> eventHandlerProvider, javax.inject.Provider<TagSessionSelector> selectorProvider,
      javax.inject.Provider<DeviceConfigReader> configSourceProvider, javax.inject.Provider<NfcSettings> contextProvider) {
    return new AssistantOperationFactory(tagFactoryProvider, eventHandlerProvider, selectorProvider, configSourceProvider, contextProvider);
  }

  /**
   * Argument order must match the NfcConnectionManager constructor. The TagSessionSelector passed
   * here is itself a provider of the currently selected NfcReaderWriter.
   */
  public static NfcConnectionManager newOperation(TagFactory tagFactory,
      AssistantEventLogEventHandler eventLogEventHandler, TagSessionSelector selectorProvider,
      DeviceConfigReader configurationSource, NfcSettings context) {
    return new NfcConnectionManager(tagFactory, eventLogEventHandler, selectorProvider, configurationSource, context);
  }

  @Override
  public NfcConnectionManager get() {
    return newOperation(tagFactoryProvider.get(), eventHandlerProvider.get(), selectorProvider.get(), configSourceProvider.get(), contextProvider.get());
  }
}
