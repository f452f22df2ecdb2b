package responses;

import com.calsato.android.database.SubTaskList;

import java.util.List;

/**
 * Sub task lists created or deleted on the server, as the server stored them.
 */
public class SubTaskListResponse {
    public List<SubTaskList> subTaskLists;
}
