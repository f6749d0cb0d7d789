package app.mp;

import app.connection.NfcSettings;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

/**
 * Creates a new NfcConnectionManager on every get(). All five providers are asked for a value at
 * that moment, and nothing is held between calls.
 */
public final class AssistantOperationFactory implements c3.c_2<NfcConnectionManager> {
  private final d3.a_2<TagFactory> tagFactoryProvider;

  private final d3.a_2<AssistantEventLogEventHandler> eventHandlerProvider;

  private final d3.a_2<TagSessionSelector> selectorProvider;

  private final d3.a_2<DeviceConfigReader> configSourceProvider;

  private final d3.a_2<NfcSettings> contextProvider;

  public AssistantOperationFactory(d3.a_2<TagFactory> tagFactoryProvider,
      d3.a_2<AssistantEventLogEventHandler> eventHandlerProvider, d3.a_2<TagSessionSelector> selectorProvider,
      d3.a_2<DeviceConfigReader> configSourceProvider, d3.a_2<NfcSettings> contextProvider) {
    this.tagFactoryProvider = tagFactoryProvider;
    this.eventHandlerProvider = eventHandlerProvider;
    this.selectorProvider = selectorProvider;
    this.configSourceProvider = configSourceProvider;
    this.contextProvider = contextProvider;
  }

  public static AssistantOperationFactory create(d3.a_2<TagFactory> tagFactoryProvider,
      d3.a_2<AssistantEventLogEventHandler> eventHandlerProvider, d3.a_2<TagSessionSelector> selectorProvider,
      d3.a_2<DeviceConfigReader> configSourceProvider, d3.a_2<NfcSettings> contextProvider) {
    return new AssistantOperationFactory(tagFactoryProvider, eventHandlerProvider, selectorProvider, configSourceProvider, contextProvider);
  }

  public static NfcConnectionManager newOperation(TagFactory tagFactory,
      AssistantEventLogEventHandler eventLogEventHandler, TagSessionSelector selectorProvider,
      DeviceConfigReader configurationSource, NfcSettings context) {
    return new NfcConnectionManager(tagFactory, eventLogEventHandler, selectorProvider, configurationSource, context);
  }

  @Override
  public NfcConnectionManager get() {
    // The argument order follows the NfcConnectionManager constructor. The parameter named
    // selectorProvider in newOperation receives the TagSessionSelector instance itself.
    return newOperation(tagFactoryProvider.get(), eventHandlerProvider.get(), selectorProvider.get(), configSourceProvider.get(), contextProvider.get());
  }
}
