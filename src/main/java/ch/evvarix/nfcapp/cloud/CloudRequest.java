/*
 * Mutable record of one request queued for the cloud: its user, the device it concerns, its
 * payload, its type and its delivery and error state. The database adapter fills it through the
 * no-arg constructor and the setters. Callers create new requests with the user constructor, which
 * starts them in state NEW, or copy an existing one under a fresh timestamp. Equality and hashing
 * read only id, timestamp, device and user.
 */
package ch.evvarix.nfcapp.cloud;

import app.device.config.AppInstanceId;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import com.google.common.base.Optional;

@androidx.annotation.VisibleForTesting
public class CloudRequest {

    private static final int HASHCODE_PRIME = 31;

    /**
     * Stays 0 until set, and both equals and hashCode read it, so a request's hash changes once it
     * is given an id; don't keep it in a hash set or map across that change.
     */
    private int id;

    // data members

    private CloudDevice cloudDevice;

    private CloudPayload cloudRequestPayload;

    private CloudUser user;

    private long timestamp;

    private EventState eventState;

    private String errorMessage;

    private RequestType type;

    private int httpErrorCode;

    /**
     * Changed only through incrementRetryCount or setRetryCount; the copy constructor does not
     * carry it over.
     */
    private int retryCount;

    private long sendTimestamp;

    /**
     * Kept as a raw string so it maps straight to a TEXT column; getCorrelationId wraps it on
     * demand.
     */
    private String correlationIdValue;

    // constructors

    public CloudRequest() {
    }

    /**
     * Copies user, state, device, payload, error message, type and correlation id, but not id,
     * httpErrorCode, retryCount or sendTimestamp, which stay 0; so the copy equals the original
     * only if the original also has id 0 and the same timestamp.
     */
    public CloudRequest(CloudRequest request, long timestamp) {
        this.user = request.user;
        this.eventState = request.eventState;
        this.cloudDevice = request.cloudDevice;
        this.cloudRequestPayload = request.cloudRequestPayload;
        this.errorMessage = request.errorMessage;
        this.type = request.type;
        this.correlationIdValue = request.correlationIdValue;
        this.timestamp = timestamp;
    }

    /**
     * Starts in NEW with no device, payload, type or correlation id; those are filled in through
     * the setters.
     */
    public CloudRequest(CloudUser user, long timestamp) {
        this.user = user;
        this.eventState = EventState.NEW;
        this.timestamp = timestamp;
    }

    // overrides

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CloudRequest that = (CloudRequest) o;

        // Only id, timestamp, device and user are compared; requests that differ only in payload,
        // state, type, errors or retry data count as equal.
        if (id != that.id) {
            return false;
        }
        if (timestamp != that.timestamp) {
            return false;
        }
        if (cloudDevice != null ? !cloudDevice.equals(that.cloudDevice) : that.cloudDevice != null) {
            return false;
        }
        return user != null ? user.equals(that.user) : that.user == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals in the order id, device, user, timestamp,
        // multiplying the running value by 31 at each step.
        int result = id;
        result = HASHCODE_PRIME * result + (cloudDevice != null ? cloudDevice.hashCode() : 0);
        result = HASHCODE_PRIME * result + (user != null ? user.hashCode() : 0);
        // The cast keeps only the low 32 bits, e.g. timestamps 1 and 4294967297 give the same
        // term; equal objects still hash equal, so the contract holds.
        result = HASHCODE_PRIME * result + (int) timestamp;
        return result;
    }

    // Getters and Setters

    public CloudDevice getCloudDevice() {
        return cloudDevice;
    }

    public CloudPayload getCloudRequestPayload() {
        return cloudRequestPayload;
    }

    public AppInstanceId getCorrelationId() {
        // Returns null when no correlation id is stored; otherwise builds a new AppInstanceId from
        // the string on every call.
        return Optional.fromNullable(correlationIdValue).transform(AppInstanceId::new).orNull();
    }

    public String getCorrelationIdValue() {
        return correlationIdValue;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public EventState getEventState() {
        return eventState;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    public int getId() {
        return id;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public RequestType getType() {
        return type;
    }

    public CloudUser getUser() {
        return user;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public void setCloudDevice(CloudDevice cloudDevice) {
        this.cloudDevice = cloudDevice;
    }

    public void setCloudRequestPayload(CloudPayload cloudRequestPayload) {
        this.cloudRequestPayload = cloudRequestPayload;
    }

    public void setCorrelationIdValue(String correlationIdValue) {
        this.correlationIdValue = correlationIdValue;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setEventState(EventState eventState) {
        this.eventState = eventState;
    }

    public void setHttpErrorCode(int errorCode) {
        this.httpErrorCode = errorCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    public void setUser(CloudUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // The error block is printed only when errorMessage is set, so an httpErrorCode without a
        // message is not shown; id, timestamp and correlation id are never printed.
        return "{"
                + "type: " + type
                + " user: " + user
                + " device: " + cloudDevice
                + " eventState: " + eventState
                + " sendTime: " + sendTimestamp
                + " retryCount: " + retryCount
                + (errorMessage != null ? (" error: {httpErrorCode: " + httpErrorCode + " message: " + errorMessage + "}") : "")
                + " payload: {" + cloudRequestPayload + "}"
                + "}";
    }

    /**
     * Persisted by name, so a stored name that matches no constant loads back as a null state
     * rather than failing.
     */
    public enum EventState {
        NEW,
        SENT,
        AUTHENTICATION_ERROR,
        HTTP_ERROR,
        ERROR,
        IRRECOVERABLE
    }

    /**
     * Also persisted by name; an unmatched stored name loads as a null type.
     */
    public enum RequestType {
        DEVICE_DATA,
        BROKERED_NETWORK_INFORMATION,
        EVENT_LOG_MESSAGE,
        GEN_REPORT
    }
}
