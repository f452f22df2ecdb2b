/*
 * Runs a two-way sync of sub task lists for one account in an AsyncJob. Local deletions, then
 * local creations, then local updates go to the server in batches of up to 100. The server changes
 * returned with each update batch, plus any further pages, are merged into the local repository.
 * Instance fields hold what the run builds up: the lists read at the start, the ids changed by the
 * merge and the shared user uuids seen in any response. The listener gets these once the job
 * finishes. Two preferences carry progress between runs: a remote sync time sent with update
 * requests, and a local update date that picks which local lists count as updated.
 */
package app.sync;

import responses.SubTaskListResponse;
import responses.SubTaskListSyncPage;

import android.content.Context;

import com.google.android.material.bottomsheet.messages.BottomSheetStrings;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.utils.AppPreferences;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubTaskListSync {

    /**
     * Ids of lists that the merge of server changes deleted, updated or created locally.
     */
    private final Set<Long> changedIds = new HashSet<>();
    /**
     * Collected from every list in delete, create and update responses, and from the shared lists
     * on each page.
     */
    private final Set<String> sharedUserUuids = new HashSet<>();
    private final SubTaskListSyncListener listener;
    /**
     * Held weakly so the job does not keep the context alive; runSync reads it at its start and
     * syncBatch reads it again when saving the remote sync time.
     */
    private final WeakReference<Context> contextRef;
    private final AsyncJob syncTask;
    private final String accountId;
    private final long startNanos;
    /**
     * Set by runSync and written as the local update date when update batches go through.
     */
    private Date syncStarted;
    /**
     * Filled by runSync; notifyListener reports their sizes, so the counts are those read at the
     * start of the run, not what the server accepted.
     */
    private List<SubTaskList> deleted;
    private List<SubTaskList> createdAfter;
    private List<SubTaskList> updated;

    /**
     * Builds the job without starting it; start() runs runIfAccountSet as the background step and
     * hands its result to notifyListener when it finishes.
     */
    SubTaskListSync(
            Context context,
            SubTaskListSyncListener listener,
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

        // Server time of the last complete pull, passed as lastSyncTime to every update request of
        // this run.
        double lastSyncTime = AppPreferences.getDoubleSetting(
                context,
                "pref_key_remote_sync_sub_task_lists"
        );

        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(context);

        // Taken before the local lists are read; stored as the local-update marker once updates go
        // through.
        syncStarted = new Date();

        deleted = subTaskListRepo.getDeleted();
        createdAfter = subTaskListRepo.getCreatedAfter();
        // Only lists changed since the local update date stored by an earlier run count as
        // updated.
        updated = subTaskListRepo.getUpdated(
                AppPreferences.getDateByKey(context, BottomSheetStrings.localSyncSubTaskUpdateKey)
        );

        SubTaskListResponse serverResponse;
        /** Send local deleted sub task lists to the server in batches **/
        float droppedDeleteServerChanges = (float) 100;
        // Batches of 100, rounded up: 250 deleted lists give ceil(2.5) = 3 pages covering 0-100,
        // 100-200 and 200-250. An empty list gives 0 and skips the loop.
        int deletePages = (int) Math.ceil(deleted.size() / droppedDeleteServerChanges);
        for (int i = 0; i < deletePages; i++) {
            int start = i * 100;
            int end = start + 100;
            // Clamps the last page to the list size so subList stays in range.
            end = end > deleted.size() ? deleted.size() : end;
            List<SubTaskList> subTaskLists = deleted.subList(start, end);
            serverResponse = serverClient.deleteSubTaskLists(accountId, subTaskLists);
            // A null response skips this batch, and the loop goes on with the next one; only the
            // lists the server returned are deleted locally.
            if (serverResponse != null) {
                for (SubTaskList subTaskList : serverResponse.subTaskLists) {
                    sharedUserUuids.addAll(subTaskList.getSharedUserUuids());
                }
                subTaskListRepo.deleteBulk(serverResponse.subTaskLists, true);
            }
        }

        /** Send local created sub task lists to the server in batches **/
        float droppedCreateServerChanges = (float) 100;
        int createPages = (int) Math.ceil(createdAfter.size() / droppedCreateServerChanges);
        for (int i = 0; i < createPages; i++) {
            int start = i * 100;
            int end = start + 100;
            end = end > createdAfter.size() ? createdAfter.size() : end;
            List<SubTaskList> subTaskLists = createdAfter.subList(start, end);
            serverResponse = serverClient.createSubTaskLists(accountId, subTaskLists);
            if (serverResponse != null) {
                for (SubTaskList subTaskList : serverResponse.subTaskLists) {
                    sharedUserUuids.addAll(subTaskList.getSharedUserUuids());
                }
                // The server's copies of the created lists are written back over the local ones
                // through updateBulk.
                subTaskListRepo.updateBulk(serverResponse.subTaskLists, false, false);
            }
        }

        /** Send local updates in batches and apply the changes from the server **/
        float droppedUpdateServerChanges = (float) 100; // limit the amount batched in one request
        int updatePages = (int) Math.ceil(updated.size() / droppedUpdateServerChanges);
        for (int i = 0; i < updatePages; i++) {
            int start = i * 100;
            int end = start + 100;
            end = end > updated.size() ? updated.size() : end;
            List<SubTaskList> subTaskLists = updated.subList(start, end);
            // Each batch also pulls server changes; the first failed batch stops the remaining
            // update batches.
            boolean success = syncBatch(serverClient, context, subTaskLists, subTaskListRepo, lastSyncTime);
            if (!success) {
                break;
            }
        }

        // With no local updates, one call with the empty list still pulls server changes. The
        // local update date is then set to syncStarted whatever that call returned.
        if (updatePages == 0) {
            syncBatch(serverClient, context, updated, subTaskListRepo, lastSyncTime);
            AppPreferences.setLongPreferenceOrNow(
                    context,
                    BottomSheetStrings.localSyncSubTaskUpdateKey,
                    syncStarted.getTime()
            );
        }

        // Passed on to notifyListener, which does not read it.
        return null;
    }

    /**
     * Sends one batch of local updates with the last remote sync time and no page token, merges
     * the first returned page, then follows any further pages. The local update date is stored
     * after the first page, and only if the batch was non-empty. The remote sync time from the
     * first page is stored only after every page has arrived, so a failed page leaves the old time
     * for the next run. Returns false if the first request or any later page comes back null.
     */
    private boolean syncBatch(ServerClient serverClient, Context context, List<SubTaskList> updated, SubTaskListRepo subTaskListRepo, double lastSyncTime) {
        double newSyncTime;
        SubTaskListSyncPage serverPage = serverClient.updateSubTaskLists(
                accountId,
                updated,
                lastSyncTime,
                null,
                null
        );

        if (serverPage != null) {
            applyRemotePages(serverPage, subTaskListRepo);
            if (!updated.isEmpty()) {
                AppPreferences.setLongPreferenceOrNow(
                        context,
                        "pref_key_local_sync_sub_task_lists_update",
                        syncStarted.getTime()
                );
            }
            boolean success = pullRemotePages(serverPage, subTaskListRepo, serverClient, lastSyncTime);
            if (success) {
                newSyncTime = serverPage.syncTime;
                AppPreferences.setDoublePreference(contextRef.get(), "pref_key_remote_sync_sub_task_lists", newSyncTime);
                return true;
            }
        }
        return false;
    }

    /**
     * Follows nextPageToken from the first page. Each request carries an empty update list, the
     * token and the first page's syncTime. Returns true once a page has no token (at once if the
     * first has none) and false on a null page. Pages merged before a failure stay applied.
     */
    private boolean pullRemotePages(SubTaskListSyncPage serverPage, SubTaskListRepo subTaskListRepo, ServerClient serverClient, double lastSyncTime) {
        if (serverPage != null) {
            String newPageToken = serverPage.nextPageToken;

            while (newPageToken != null) {
                SubTaskListSyncPage serverPage1 = serverClient.updateSubTaskLists(
                        accountId,
                        new ArrayList<>(),
                        lastSyncTime,
                        newPageToken,
                        serverPage.syncTime
                );
                if (serverPage1 == null) {
                    return false;
                }
                applyRemotePages(serverPage1, subTaskListRepo);
                newPageToken = serverPage1.nextPageToken;
            }
            return true;
        }
        return false;
    }

    private Boolean runIfAccountSet() {
        if (accountId == null) {
            // With no account nothing is synced, and null goes on to the finish step.
            return null;
        }

        return runSync();
    }

    /**
     * Reports the counts first, then the accumulated changed ids and shared user uuids; result is
     * not read.
     */
    private void notifyListener(Boolean result) {
        if (listener != null) {
            listener.onSubTaskListCountsChanged(createdAfter.size(), updated.size(), deleted.size());
            listener.onSubTaskListIdsChanged(changedIds, sharedUserUuids);
        }
    }

    /**
     * Merges one server page into the repository. A local list found by uuid whose modified Unix
     * time is newer than the remote one is left as it is. Otherwise a remote deletion removes the
     * local list if there is one; else the local list is updated, or one with the same sub task
     * list id is updated, or the remote list is created.
     */
    private void applyRemotePages(SubTaskListSyncPage serverPage, SubTaskListRepo subTaskListRepo) {
        for (SubTaskList remoteSubTaskList : serverPage.subTaskLists) {
            sharedUserUuids.addAll(remoteSubTaskList.getSharedUserUuids());

            SubTaskList localSubTaskList;

            localSubTaskList = subTaskListRepo.getByUuid(remoteSubTaskList.getUuid());

            if (localSubTaskList != null) {
                long localSubTaskDate = localSubTaskList.getModifiedUnixTime();
                long remoteSubTaskDate = remoteSubTaskList.getModifiedUnixTime();
                // Example: local 200 and remote 150 means the list is skipped and not recorded;
                // remote 200 means it is applied, since equal times let the remote win.
                if (remoteSubTaskDate < localSubTaskDate) {
                    continue;
                }
            }
            if (remoteSubTaskList.isDeleted()) {
                if (localSubTaskList != null) {
                        /* the remote server has deleted the sub task list */
                    subTaskListRepo.delete(localSubTaskList, true);
                    changedIds.add(localSubTaskList.getSubTaskListId());
                }
                // A remote deletion with no local match changes nothing and is not recorded.
                continue;
            } else if (localSubTaskList != null) {
                updateLocal(subTaskListRepo, localSubTaskList, remoteSubTaskList);
            } else {
                // No uuid match: fall back to the sub task list id, so a list already stored under
                // that id is updated instead of created again.
                SubTaskList localSubTaskListWithSameId = subTaskListRepo
                        .getBySubTaskListId(remoteSubTaskList.getSubTaskListId());
                if (localSubTaskListWithSameId != null) {
                    updateLocal(subTaskListRepo, localSubTaskListWithSameId, remoteSubTaskList);
                } else {
                    subTaskListRepo.create(remoteSubTaskList, remoteSubTaskList.getPriority());
                }
            }
            // Recorded for updates and creations alike.
            changedIds.add(remoteSubTaskList.getSubTaskListId());
        }
        // Shared lists only add their user uuids; they are not stored.
        for (SubTaskList subTaskList : serverPage.sharedSubTaskLists) {
            sharedUserUuids.addAll(subTaskList.getSharedUserUuids());
        }
    }

    /**
     * Copies the remote values onto the existing local object and saves that object, not the
     * remote one.
     */
    private void updateLocal(
            SubTaskListRepo subTaskListRepo,
            SubTaskList oldSubTaskList,
            SubTaskList newSubTaskList) {
        oldSubTaskList.updateValuesFrom(newSubTaskList);
        subTaskListRepo.update(oldSubTaskList, false);
    }

    /**
     * Starts the single job built in the constructor.
     */
    public void start() {
        if (syncTask != null) {
            syncTask.start();
        }
    }

    /**
     * Called by notifyListener, counts first, then ids.
     */
    public interface SubTaskListSyncListener {

        void onSubTaskListIdsChanged(Set<Long> changedIds, Set<String> sharedUserUuids);

        void onSubTaskListCountsChanged(int createdCount, int updatedCount, int deletedCount);
    }
}
