/*
 * Single task returned by getDeviceTask: its id, a type string, a creation time, and parameters
 * held as a plain Object, so callers must inspect or convert them themselves.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

public class TaskV2 {
    public long getCreatedAt() {
        return createdAt;
    }

    public String getTaskId() {
        return taskId;
    }

    public Object getTaskParameters() {
        return taskParameters;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskParameters(Object taskParameters) {
        this.taskParameters = taskParameters;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /**
     * createdAt is a primitive long, so an unset value reads as 0 rather than null.
     */
    private long createdAt;
    private String taskId;
    private Object taskParameters;
    private String taskType;
}
