/*
 * Exposes AssistantEventLogEventHandlerImpl under the AssistantEventLogEventHandler interface.
 * get() takes an implementation from the provider and passes it through
 * AppModule.bindEventHandler, which returns it unchanged.
 */
package app.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerImpl;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class AssistantEventLogEventHandlerFactory implements Factory<AssistantEventLogEventHandler> {
  private final AppModule module;

  private final Provider<AssistantEventLogEventHandlerImpl> handlerProvider;

  public AssistantEventLogEventHandlerFactory(AppModule module,
      Provider<AssistantEventLogEventHandlerImpl> handlerProvider) {
    this.module = module;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public AssistantEventLogEventHandler get() {
    // A new draw from handlerProvider on each call, so callers share one handler only if that
    // provider caches.
    return provideInstance(module, handlerProvider.get());
  }

  public static AssistantEventLogEventHandlerFactory create(AppModule module,
      Provider<AssistantEventLogEventHandlerImpl> handlerProvider) {
    return new AssistantEventLogEventHandlerFactory(module, handlerProvider);
  }

  public static AssistantEventLogEventHandler provideInstance(AppModule module,
      AssistantEventLogEventHandlerImpl eventLogEventHandlerImpl) {
    // Because bindEventHandler returns its argument, this null check fails only when the
    // implementation provider itself yields null.
    return checkNotNullFromProvides(module.bindEventHandler(eventLogEventHandlerImpl));
  }
}
