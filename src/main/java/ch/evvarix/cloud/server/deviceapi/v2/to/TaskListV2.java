/*
 * Response of getDeviceTaskList: the ids of the listed tasks and a count of executable tasks, kept
 * as its own field rather than derived from the list size.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.List;

public class TaskListV2 {
    public List<String> getTaskIds() {
        return taskIds;
    }

    public int getTotalExecutableTasks() {
        return totalExecutableTasks;
    }

    public void setTaskIds(List<String> taskIds) {
        this.taskIds = taskIds;
    }

    public void setTotalExecutableTasks(int totalExecutableTasks) {
        this.totalExecutableTasks = totalExecutableTasks;
    }

    private List<String> taskIds;
    private int totalExecutableTasks;
}
