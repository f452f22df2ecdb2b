package com.calsato.android.sync.requests;

import com.calsato.android.database.Tag;

import java.util.List;

/**
 * Body of a sync request for tags: the locally updated rows, the server time of the last sync,
 * and, for a follow-up page, the page token and the server time of the first page.
 */
public class UpdateTagsRequest {
    public final List<Tag> tags;
    public final double syncTime;
    public final String pageToken;
    public final Double pageSyncTime;

    public UpdateTagsRequest(List<Tag> tags, double syncTime, String pageToken, Double pageSyncTime) {
        this.tags = tags;
        this.syncTime = syncTime;
        this.pageToken = pageToken;
        this.pageSyncTime = pageSyncTime;
    }
}
