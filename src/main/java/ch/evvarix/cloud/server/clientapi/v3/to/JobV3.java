/*
 * Snapshot of a job's details. Creation details come through the constructor, while the
 * confirmation, error and result are attached later through setters and stay null until then.
 * Unlike JobConfigurationV3, cancelable and mergeable are primitives, so a JobV3 built with the
 * no-arg constructor reports false for both.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;

public class JobV3 {

    private Date confirmedAt;
    private String confirmedBy;
    private ErrorDescriptionV3 error;
    private Object result;

    private String id;
    private boolean cancelable;
    private boolean mergeable;
    private Date autoCancelAfter;
    private Date createdAt;
    private DisplayableResourceRefV3 createdBy;
    /**
     * Kept as a free-form String; nothing here limits its values.
     */
    private String state;
    
    JobV3() {
    }

    /**
     * Parameter order puts state second, before the two flags, while the body assigns fields in
     * another order; only the parameter order matters to callers.
     */
    public JobV3(
        String id,
        String state,
        boolean cancelable,
        boolean mergeable,
        Date autoCancelAfter,
        Date createdAt,
        DisplayableResourceRefV3 createdBy) {
        this.id = id;
        this.cancelable = cancelable;
        this.mergeable = mergeable;
        this.autoCancelAfter = autoCancelAfter;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.state = state;
    }

    public Date getAutoCancelAfter() {
        return autoCancelAfter;
    }

    public Date getConfirmedAt() {
        return confirmedAt;
    }

    public String getConfirmedBy() {
        return confirmedBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public DisplayableResourceRefV3 getCreatedBy() {
        return createdBy;
    }

    public ErrorDescriptionV3 getError() {
        return error;
    }

    public String getId() {
        return id;
    }

    public Object getResult() {
        return result;
    }

    public String getState() {
        return state;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isMergeable() {
        return mergeable;
    }

    /**
     * Sets both confirmation fields in one call so they change together; passing nulls clears
     * both.
     */
    public void setConfirmed(Date confirmedAt, String confirmedBy) {
        this.confirmedAt = confirmedAt;
        this.confirmedBy = confirmedBy;
    }

    public void setError(ErrorDescriptionV3 error) {
        this.error = error;
    }

    public void setResult(Object result) {
        this.result = result;
    }

}
