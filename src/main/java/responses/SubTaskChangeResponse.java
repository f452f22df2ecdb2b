package responses;

import com.calsato.android.database.SubTask;

import java.util.List;

/**
 * Sub tasks created or deleted on the server, as the server stored them.
 */
public class SubTaskChangeResponse {
    public List<SubTask> subTasks;
}
