package responses;

import com.calsato.android.database.SubTask;

import java.util.List;

/**
 * One page of a sub task sync: rows changed on the server by other installs since the last sync,
 * and the rows of the request as saved.
 */
public class SubTaskSyncPage {
    public List<SubTask> subTasks;
    public List<SubTask> sharedSubTasks;
    /** Token of the next page, null on the last page. */
    public String nextPageToken;
    /** Server time of this sync; the next sync asks for changes after it. */
    public double syncTime;
}
