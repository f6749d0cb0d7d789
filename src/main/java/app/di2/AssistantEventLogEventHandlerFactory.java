package app.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerImpl;

import providers.InstanceProvider;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

/**
 * Binds AssistantEventLogEventHandlerImpl to its interface. AppModule.bindEventHandler returns the
 * same object it receives.
 */
public final class AssistantEventLogEventHandlerFactory implements InstanceSource<AssistantEventLogEventHandler> {
  private final AppModule module;

  private final InstanceProvider<AssistantEventLogEventHandlerImpl> handlerProvider;

  public AssistantEventLogEventHandlerFactory(AppModule module,
      InstanceProvider<AssistantEventLogEventHandlerImpl> handlerProvider) {
    this.module = module;
    this.handlerProvider = handlerProvider;
  }

  /**
   * The implementation is requested from the provider on every call; whether it is shared depends
   * on that provider.
   */
  @Override
  public AssistantEventLogEventHandler get() {
    return provideInstance(module, handlerProvider.get());
  }

  public static AssistantEventLogEventHandlerFactory create(AppModule module,
      InstanceProvider<AssistantEventLogEventHandlerImpl> handlerProvider) {
    return new AssistantEventLogEventHandlerFactory(module, handlerProvider);
  }

  /**
   * A null from the binding is rejected.
   */
  public static AssistantEventLogEventHandler provideInstance(AppModule module,
      AssistantEventLogEventHandlerImpl eventLogEventHandlerImpl) {
    return checkNotNull(module.bindEventHandler(eventLogEventHandlerImpl));
  }
}
