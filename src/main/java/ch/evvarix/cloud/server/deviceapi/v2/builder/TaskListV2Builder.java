package ch.evvarix.cloud.server.deviceapi.v2.builder;

import ch.evvarix.cloud.server.deviceapi.v2.to.TaskListV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple builder to simplify creation of nested objects, especially the {@link TaskListV2} class.
 * <p>
 * Main idea of this builder class is allow a fluent usage of the class like follows:
 * <pre>
 * TaskListV2 taskList = TaskListV2Builder.newTaskList()
 *      .setTaskIds(Arrays.asList("1", "2", "3"))
 *      .setTotalExecutable(3)
 *      .create();
 * </pre>
 */
public class TaskListV2Builder extends AbstractBuilder<TaskListV2> {

    /***
     * Create a new task list.
     * <p>
     * Will automatically set the {@link TaskListV2#taskIds} to an empty list.
     */
    public static TaskListV2Builder newTaskList() {
        return new TaskListV2Builder();
    }

    public TaskListV2Builder setTaskIds(List<String> taskIds) {
        // The given list is stored as is and replaces the default empty list. Passing null leaves
        // taskIds null.
        modify(data -> data.setTaskIds(taskIds));
        return this;
    }

    public TaskListV2Builder setTotalExecutable(int totalExecutableTasks) {
        modify(data -> data.setTotalExecutableTasks(totalExecutableTasks));
        return this;
    }

    /**
     * This constructor is public, unlike in the other builders, so it can be called directly as
     * well as through newTaskList().
     */
    public TaskListV2Builder() {
        super(new TaskListV2());
        modify(data -> data.setTaskIds(new ArrayList<>()));
    }
}
