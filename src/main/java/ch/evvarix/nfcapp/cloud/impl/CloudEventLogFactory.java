/*
 * Dagger factory that builds a CloudRequestEventLogger around an AssistantEventLogEventHandler.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

public final class CloudEventLogFactory implements dagger.internal.Factory<CloudRequestEventLogger> {
    private final javax.inject.Provider<AssistantEventLogEventHandler> provider;

    public CloudEventLogFactory(javax.inject.Provider<AssistantEventLogEventHandler> provider) {
        this.provider = provider;
    }

    public static CloudEventLogFactory create(javax.inject.Provider<AssistantEventLogEventHandler> provider) {
        return new CloudEventLogFactory(provider);
    }

    public static CloudRequestEventLogger newInstance(AssistantEventLogEventHandler assistantEventLogEventHandler) {
        return new CloudRequestEventLogger(assistantEventLogEventHandler);
    }

    /**
     * The handler is resolved from the provider when get is called, not when the factory is
     * created, so creating the factory does not yet need the handler.
     */
    @Override
    public CloudRequestEventLogger get() {
        return newInstance(provider.get());
    }
}
