package responses;

import com.calsato.android.database.TaskList;

import java.util.List;

/**
 * Task lists created or deleted on the server, as the server stored them.
 */
public class TaskListResponse {
    public List<TaskList> taskLists;
}
