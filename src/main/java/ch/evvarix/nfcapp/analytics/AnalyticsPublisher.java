/*
 * Wraps each analytics entry in an event-log cloud request and posts it on an Otto bus, or logs an
 * error when the builder gives back no request.
 */
package ch.evvarix.nfcapp.analytics;

import com.squareup.otto.Bus;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.ergon.android.util.LogManager;

public class AnalyticsPublisher {
    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(AnalyticsPublisher.class);

    private final CloudRequestBuilder cloudRequestFactory;
    private final Bus cloudRequestQueue;

    public AnalyticsPublisher(final CloudRequestBuilder cloudRequestBuilder, final Bus cloudRequestQueue) {
        this.cloudRequestFactory = cloudRequestBuilder;
        this.cloudRequestQueue = cloudRequestQueue;
    }

    public void publish(final AssistantEventLogEntry item) {
        // An entry without its own timestamp is stamped with the time of publishing, in epoch
        // milliseconds, so the request always has a time.
        long timeStamp = item.getEventTimestamp() != null ? item.getEventTimestamp().getTime() : System.currentTimeMillis();
        final CloudRequest cloudRequest = cloudRequestFactory.createEventLogRequest(timeStamp, item);

        if (cloudRequest != null) {
            LOG.debug("Publishing analytics event %s %s", item.getEventId(), item);
            // The request is posted as a one-element array, so bus subscribers must accept
            // CloudRequest[] rather than a single CloudRequest to receive it.
            cloudRequestQueue.post(new CloudRequest[]{cloudRequest});
        } else {
            LOG.error("CloudRequest was not created. Unable to publish analytics event %s %s", item.getEventId(), item);
        }
    }
}
