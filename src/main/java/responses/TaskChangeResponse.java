package responses;

import com.calsato.android.database.Task;

import java.util.List;

/**
 * Tasks created or deleted on the server, as the server stored them.
 */
public class TaskChangeResponse {
    public List<Task> tasks;
}
