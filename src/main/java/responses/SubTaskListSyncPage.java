package responses;

import com.calsato.android.database.SubTaskList;

import java.util.List;

/**
 * One page of a sub task list sync: rows changed on the server by other installs since the last
 * sync, and the rows of the request as saved.
 */
public class SubTaskListSyncPage {
    public List<SubTaskList> subTaskLists;
    public List<SubTaskList> sharedSubTaskLists;
    /** Token of the next page, null on the last page. */
    public String nextPageToken;
    /** Server time of this sync; the next sync asks for changes after it. */
    public double syncTime;
}
