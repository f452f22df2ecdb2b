package com.calsato.android.sync.requests;

import com.calsato.android.database.TaskList;

import java.util.List;

/**
 * Body of a sync request for task lists: the locally updated rows, the server time of the last sync,
 * and, for a follow-up page, the page token and the server time of the first page.
 */
public class UpdateTaskListsRequest {
    public final List<TaskList> taskLists;
    public final double syncTime;
    public final String pageToken;
    public final Double pageSyncTime;

    public UpdateTaskListsRequest(List<TaskList> taskLists, double syncTime, String pageToken, Double pageSyncTime) {
        this.taskLists = taskLists;
        this.syncTime = syncTime;
        this.pageToken = pageToken;
        this.pageSyncTime = pageSyncTime;
    }
}
