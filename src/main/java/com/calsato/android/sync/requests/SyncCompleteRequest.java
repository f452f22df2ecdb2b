package com.calsato.android.sync.requests;

import java.util.List;

/**
 * Body of `sync_complete`: whether the sync changed anything, this install's FCM token, and the
 * users who share the synced rows (so the server can tell their installs to sync).
 */
public class SyncCompleteRequest {
    public final boolean hasChanges;
    public final String fcmToken;
    public final List<String> userUuids;

    public SyncCompleteRequest(boolean hasChanges, String fcmToken, List<String> userUuids) {
        this.hasChanges = hasChanges;
        this.fcmToken = fcmToken;
        this.userUuids = userUuids;
    }
}
