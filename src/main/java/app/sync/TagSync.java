/*
 * Runs a two-way sync of tags for one account in an AsyncJob. Local deletions, creations and
 * updates are sent in batches of up to 100, in that order. The server changes that come back with
 * each update batch, and any further pages, are merged into the local tag repository. Changed tag
 * uuids and the tags read at the start are kept in fields and passed to the listener when the job
 * ends. A remote sync time and a local update date in preferences decide what is exchanged on the
 * next run.
 */
package app.sync;

import responses.TagChangeResponse;
import responses.TagResponse;

import android.content.Context;

import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.utils.AppPreferences;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.constants.AppStrings;

public class TagSync {

    /**
     * Tag uuids, from getTagUuid, of tags the merge deleted, updated or created.
     */
    private final Set<String> changedIds = new HashSet<>();
    private final TagSyncListener listener;
    /**
     * Weak so the queued job does not hold the context; read at the start of runSync and again
     * when syncBatch saves the remote sync time.
     */
    private final WeakReference<Context> contextRef;
    private final AsyncJob syncTask;
    private final String accountId;
    private final long startNanos;
    /**
     * Captured before the local reads and saved as the local update date once updates go through.
     */
    private Date syncStarted;

    /**
     * Filled in runSync; the listener counts are their sizes.
     */
    private List<Tag> deleted;
    private List<Tag> createdAfter;
    private List<Tag> updated;

    /**
     * Creates the job; nothing runs until start().
     */
    TagSync(
            Context context,
            TagSyncListener listener,
            String accountId) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.accountId = accountId;
        this.startNanos = System.nanoTime();
        this.syncTask = new AsyncJob.AsyncJobBuilder()
                .doInBackground(() -> runIfAccountSet())
                .doWhenFinished(result -> notifyListener((Boolean) result))
                .create();
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private Boolean runSync() {
        Context context = contextRef.get();
        ServerClient serverClient = new ServerClient(context);

        // Lower bound of server changes, sent as lastSyncTime with every update request.
        double lastSyncTime = AppPreferences.getDoubleSetting(
                context,
                "pref_key_remote_sync_tags"
        );

        TagRepo tagRepo = new TagRepo(context);

        // Taken before the local lists are read; stored as the local-update marker once updates go
        // through.
        syncStarted = new Date();

        deleted = tagRepo.getDeleted();
        createdAfter = tagRepo.getCreatedAfter();
        // Tags changed since the local update date stored by a previous run.
        updated = tagRepo.getUpdated(
                AppPreferences.getDateByKey(context, AppStrings.prefKeyLocalSyncTagsUpdate)
        );

        TagChangeResponse serverResponse;
        /** Send local deleted tags to the server in batches **/
        float droppedDeleteServerChanges = (float) 100;
        // Pages of 100, rounded up: 230 tags give 3 pages (0-100, 100-200, 200-230), none gives 0.
        int deletePages = (int) Math.ceil(deleted.size() / droppedDeleteServerChanges);
        for (int i = 0; i < deletePages; i++) {
            int start = i * 100;
            int end = start + 100;
            // Caps the last page at the list size so subList stays valid.
            end = end > deleted.size() ? deleted.size() : end;
            List<Tag> tags = deleted.subList(start, end);
            serverResponse = serverClient.deleteTags(accountId, tags);
            if (serverResponse != null) {
                tagRepo.deleteBulk(serverResponse.tags, true);
            } else {
                break;
            }
        }

        /** Send local created tags to the server in batches **/
        float droppedCreateServerChanges = (float) 100;
        int createPages = (int) Math.ceil(createdAfter.size() / droppedCreateServerChanges);
        for (int i = 0; i < createPages; i++) {
            int start = i * 100;
            int end = start + 100;
            end = end > createdAfter.size() ? createdAfter.size() : end;
            List<Tag> tags = createdAfter.subList(start, end);
            serverResponse = serverClient.createTags(accountId, tags);
            if (serverResponse != null) {
                tagRepo.updateBulk(serverResponse.tags, false, false);
            } else {
                break;
            }
        }

        /** Send local updates in batches and apply the changes from the server **/
        float droppedServerChanges = (float) 100; // limit the amount batched in one request
        int updatePages = (int) Math.ceil(updated.size() / droppedServerChanges);
        for (int i = 0; i < updatePages; i++) {
            int start = i * 100;
            int end = start + 100;
            end = end > updated.size() ? updated.size() : end;
            List<Tag> updateSubSet = updated.subList(start, end);
            boolean success = syncBatch(serverClient, context, updateSubSet, tagRepo, lastSyncTime);
            // The first failed update batch stops the remaining ones.
            if (!success) {
                break;
            }
        }

        // Nothing updated locally: one call with the empty list still pulls server changes, and
        // the local update date is saved whatever it returned.
        if (updatePages == 0) {
            syncBatch(serverClient, context, updated, tagRepo, lastSyncTime);
            AppPreferences.setLongPreferenceOrNow(
                    context,
                    AppStrings.prefKeyLocalSyncTagsUpdate,
                    syncStarted.getTime()
            );
        }

        return null;
    }

    @SuppressWarnings("SameParameterValue")
    private boolean syncBatch(ServerClient serverClient, Context context, List<Tag> updateSubSet, TagRepo tagRepo, double lastSyncTime) {
        double newSyncTime;
        TagResponse serverPage = serverClient.updateTags(
                accountId,
                updateSubSet,
                lastSyncTime,
                null,
                null
        );

        if (serverPage != null) {
            applyRemotePages(serverPage, tagRepo);
            if (!updateSubSet.isEmpty()) {
                AppPreferences.setLongPreferenceOrNow(
                        context,
                        "pref_key_local_sync_tags_update",
                        syncStarted.getTime()
                );
            }
            boolean success = pullRemotePages(serverPage, tagRepo, serverClient, lastSyncTime);
            if (success) {
                newSyncTime = serverPage.syncTime;
                AppPreferences.setDoublePreference(contextRef.get(), "pref_key_remote_sync_tags", newSyncTime);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps requesting with the last nextPageToken, an empty update list and the first page's
     * syncTime until a page has no token (true) or a request returns null (false). Earlier pages
     * stay merged.
     */
    private boolean pullRemotePages(TagResponse serverPage, TagRepo tagRepo, ServerClient serverClient, double lastSyncTime) {
        if (serverPage != null) {
            String newPageToken = serverPage.nextPageToken;

            while (newPageToken != null) {
                TagResponse serverPage1 = serverClient.updateTags(
                        accountId,
                        new ArrayList<>(),
                        lastSyncTime,
                        newPageToken,
                        serverPage.syncTime
                );
                if (serverPage1 == null) {
                    return false;
                }
                applyRemotePages(serverPage1, tagRepo);
                newPageToken = serverPage1.nextPageToken;
            }
            return true;
        }
        return false;
    }

    private Boolean runIfAccountSet() {
        if (accountId == null) {
            // No account: nothing is synced and null goes to the finish step.
            return null;
        }

        return runSync();
    }

    /**
     * The listener receives the start-of-run counts and the changed uuids; result is not read.
     */
    private void notifyListener(Boolean result) {
        if (listener != null) {
            listener.onTagCountsChanged(createdAfter.size(), updated.size(), deleted.size());
            listener.onTagIdsChanged(changedIds);
        }
    }

    /**
     * Merges one page. A local tag with the same uuid and a newer modified time is kept. A remote
     * deletion removes the local tag if one exists. Any other remote tag updates the uuid match,
     * or a local tag found through getByTagId, or is created.
     */
    private void applyRemotePages(TagResponse serverPage, TagRepo tagRepo) {
        for (Tag remoteTag : serverPage.tags) {

            Tag localTag;

            localTag = tagRepo.getByUuid(remoteTag.getUuid());

            if (localTag != null) {
                long localTagDate = localTag.getModifiedUnixTime();
                long remoteTagDate = remoteTag.getModifiedUnixTime();
                // Example: local 80 and remote 79 means the tag is skipped; remote 80 means it is
                // applied.
                if (remoteTagDate < localTagDate) {
                    continue;
                }
            }
            if (remoteTag.isDeleted()) {
                if (localTag != null) {
                    /** the remote server has deleted tag **/
                    tagRepo.delete(localTag, true);
                    changedIds.add(localTag.getTagUuid());
                }
                // A remote deletion with no local tag changes nothing and is not recorded.
                continue;
            } else if (localTag != null) {
                updateLocal(tagRepo, localTag, remoteTag);
            } else {
                // Fallback lookup, so a tag already stored under this key is updated instead of
                // created again.
                Tag localServerTag = tagRepo.getByTagId(remoteTag.getTagUuid());
                if (localServerTag != null) {
                    updateLocal(tagRepo, localServerTag, remoteTag);
                } else {
                    tagRepo.create(remoteTag, false);
                }
            }
            // Recorded for updates and creations.
            changedIds.add(remoteTag.getTagUuid());
        }
    }

    private void updateLocal(
            TagRepo tagRepo,
            Tag oldTag,
            Tag newTag) {
        // Copies the remote values into the existing local tag and saves that object.
        oldTag.updateValuesFrom(newTag);
        tagRepo.update(oldTag, false);
    }

    /**
     * Starts the job made in the constructor.
     */
    public void start() {
        if (syncTask != null) {
            syncTask.start();
        }
    }

    /**
     * Called from notifyListener with counts, then changed tag uuids.
     */
    public interface TagSyncListener {
        void onTagIdsChanged(Set<String> uuids);

        void onTagCountsChanged(int createdCount, int updatedCount, int deletedCount);
    }
}
