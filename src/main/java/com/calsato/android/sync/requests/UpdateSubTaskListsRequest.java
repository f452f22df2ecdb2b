package com.calsato.android.sync.requests;

import com.calsato.android.database.SubTaskList;

import java.util.List;

/**
 * Body of a sync request for sub task lists: the locally updated rows, the server time of the last sync,
 * and, for a follow-up page, the page token and the server time of the first page.
 */
public class UpdateSubTaskListsRequest {
    public final List<SubTaskList> subTaskLists;
    public final double syncTime;
    public final String pageToken;
    public final Double pageSyncTime;

    public UpdateSubTaskListsRequest(List<SubTaskList> subTaskLists, double syncTime, String pageToken, Double pageSyncTime) {
        this.subTaskLists = subTaskLists;
        this.syncTime = syncTime;
        this.pageToken = pageToken;
        this.pageSyncTime = pageSyncTime;
    }
}
