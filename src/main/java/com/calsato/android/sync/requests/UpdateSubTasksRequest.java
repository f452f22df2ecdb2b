package com.calsato.android.sync.requests;

import com.calsato.android.database.SubTask;

import java.util.List;

/**
 * Body of a sync request for sub tasks: the locally updated rows, the server time of the last sync,
 * and, for a follow-up page, the page token and the server time of the first page.
 */
public class UpdateSubTasksRequest {
    public final List<SubTask> subTasks;
    public final double syncTime;
    public final String pageToken;
    public final Double pageSyncTime;

    public UpdateSubTasksRequest(List<SubTask> subTasks, double syncTime, String pageToken, Double pageSyncTime) {
        this.subTasks = subTasks;
        this.syncTime = syncTime;
        this.pageToken = pageToken;
        this.pageSyncTime = pageSyncTime;
    }
}
