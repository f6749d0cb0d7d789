package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;

/**
 * Each get() builds a new CloudRequestEventLogger wrapping the provided
 * AssistantEventLogEventHandler. Nothing is cached.
 */
public final class CloudEventLogFactory implements c3.c_2<CloudRequestEventLogger> {
    private final d3.a_2<AssistantEventLogEventHandler> provider;

    public CloudEventLogFactory(d3.a_2<AssistantEventLogEventHandler> provider) {
        this.provider = provider;
    }

    public static CloudEventLogFactory create(d3.a_2<AssistantEventLogEventHandler> provider) {
        return new CloudEventLogFactory(provider);
    }

    public static CloudRequestEventLogger newInstance(AssistantEventLogEventHandler assistantEventLogEventHandler) {
        return new CloudRequestEventLogger(assistantEventLogEventHandler);
    }

    @Override
    public CloudRequestEventLogger get() {
        return newInstance(provider.get());
    }
}
