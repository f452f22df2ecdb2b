package responses;

import com.calsato.android.database.TaskList;

import java.util.List;

/**
 * One page of a task list sync: rows changed on the server by other installs since the last sync,
 * and the rows of the request as saved.
 */
public class TaskListSyncPage {
    public List<TaskList> incomingTaskLists;
    public List<TaskList> savedTaskLists;
    /** Token of the next page, null on the last page. */
    public String nextToken;
    /** Server time of this sync; the next sync asks for changes after it. */
    public double syncTime;
}
