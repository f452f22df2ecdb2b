package com.calsato.android.sync.requests;

import com.calsato.android.database.Task;

import java.util.List;

/**
 * Body of a sync request for tasks: the locally updated rows, the server time of the last sync,
 * and, for a follow-up page, the page token and the server time of the first page.
 */
public class UpdateTasksRequest {
    public final List<Task> tasks;
    public final double syncTime;
    public final String pageToken;
    public final Double pageSyncTime;

    public UpdateTasksRequest(List<Task> tasks, double syncTime, String pageToken, Double pageSyncTime) {
        this.tasks = tasks;
        this.syncTime = syncTime;
        this.pageToken = pageToken;
        this.pageSyncTime = pageSyncTime;
    }
}
