/*
 * Runs a two-way sync of sub tasks for one account in an AsyncJob. Local deletions, creations and
 * updates go to the server in batches of up to 100, in that order. The server changes returned
 * with each update batch, and any further pages, are merged into the local repository. Fields hold
 * the sub tasks read at the start, the ids touched by the merge and the shared user uuids seen,
 * and the listener receives them when the job finishes. A remote sync time and a local update
 * date, both kept in preferences, link one run to the next.
 */
package app.sync;

import responses.SubTaskChangeResponse;
import responses.SubTaskSyncPage;

import android.content.Context;

import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.utils.AppPreferences;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubTaskSync {

    /**
     * Filled from getTaskId of each sub task the merge deleted, updated or created.
     */
    private final Set<Long> changedIds = new HashSet<>();
    /**
     * Gathered from delete and create responses and from every page, shared sub tasks included.
     */
    private final Set<String> sharedUserUuids = new HashSet<>();
    private final SubTaskSyncListener listener;
    /**
     * Weak so the pending job does not pin the context; read at the start of runSync and again
     * when syncBatch saves the remote sync time.
     */
    private final WeakReference<Context> contextRef;
    private final AsyncJob syncTask;
    private final String accountId;
    private final long startNanos;
    /**
     * Time captured before the local reads; saved as the local update date once updates go
     * through.
     */
    private Date syncStarted;

    /**
     * Set by runSync; their sizes are the counts given to the listener.
     */
    private List<SubTask> deleted;
    private List<SubTask> createdAfter;
    private List<SubTask> updated;

    /**
     * Only builds the job; start() runs it, and the result goes to notifyListener.
     */
    SubTaskSync(
            Context context,
            SubTaskSyncListener listener,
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

        // Sent as lastSyncTime with every update request in this run.
        double lastSyncTime = AppPreferences.getDoubleSetting(
                context,
                "pref_key_remote_sync_sub_tasks"
        );

        SubTaskRepo subTaskRepo = new SubTaskRepo(context);

        // Taken before the local lists are read; stored as the local-update marker once updates go
        // through.
        syncStarted = new Date();

        deleted = subTaskRepo.getDeleted();
        createdAfter = subTaskRepo.getCreatedAfter();
        // Sub tasks changed since the local update date saved by an earlier run.
        updated = subTaskRepo.getUpdated(
                AppPreferences.getDateByKey(context, "pref_key_local_sync_sub_tasks_update")
        );

        SubTaskChangeResponse serverResponse;
        /** Send local deleted sub tasks to the server in batches **/
        float droppedDeleteServerChanges = (float) 100;
        // Pages of 100, rounded up: 101 deleted sub tasks give 2 pages (0-100 and 100-101), 0 give
        // none.
        int deletePages = (int) Math.ceil(deleted.size() / droppedDeleteServerChanges);
        for (int i = 0; i < deletePages; i++) {
            int start = i * 100;
            int end = start + 100;
            // Keeps the last page's end inside the list for subList.
            end = end > deleted.size() ? deleted.size() : end;
            List<SubTask> subTasks = deleted.subList(start, end);
            serverResponse = serverClient.deleteSubTasks(accountId, subTasks);
            if (serverResponse != null) {
                for (SubTask subTask : serverResponse.subTasks) {
                    sharedUserUuids.addAll(subTask.getSharedUserUuids());
                }
                subTaskRepo.deleteBulk(serverResponse.subTasks, true);
            } else {
                break;
            }
        }

        /** Send local created sub tasks to the server in batches **/
        float droppedCreateServerChanges = (float) 100;
        int createPages = (int) Math.ceil(createdAfter.size() / droppedCreateServerChanges);
        for (int i = 0; i < createPages; i++) {
            int start = i * 100;
            int end = start + 100;
            end = end > createdAfter.size() ? createdAfter.size() : end;
            List<SubTask> subTasks = createdAfter.subList(start, end);
            serverResponse = serverClient.createSubTasks(accountId, subTasks);
            if (serverResponse != null) {
                for (SubTask subTask : serverResponse.subTasks) {
                    sharedUserUuids.addAll(subTask.getSharedUserUuids());
                }
                // Writes the server's returned copies of the created sub tasks back locally.
                subTaskRepo.updateBulk(serverResponse.subTasks, false, false);
            } else {
                // A failed create request stops the remaining create batches.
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
            List<SubTask> updateSubSet = updated.subList(start, end);
            // A failed batch, whether its request or a later page failed, stops the remaining
            // update batches.
            boolean success = syncBatch(serverClient, context, updateSubSet, subTaskRepo, lastSyncTime);
            if (!success) {
                break;
            }
        }

        // Nothing updated locally: a single call with the empty list still fetches server changes.
        // The local update date is then saved whether or not that call succeeded.
        if (updatePages == 0) {
            syncBatch(serverClient, context, updated, subTaskRepo, lastSyncTime);
            AppPreferences.setLongPreferenceOrNow(
                    context,
                    "pref_key_local_sync_sub_tasks_update",
                    syncStarted.getTime()
            );
        }

        return null;
    }

    @SuppressWarnings("SameParameterValue")
    private boolean syncBatch(ServerClient serverClient, Context context, List<SubTask> updateSubSet, SubTaskRepo subTaskRepo, double lastSyncTime) {
        double newSyncTime;
        SubTaskSyncPage serverPage = serverClient.updateSubTasks(
                accountId,
                updateSubSet,
                lastSyncTime,
                null,
                null
        );

        if (serverPage != null) {
            applyRemotePages(serverPage, subTaskRepo);
            if (!updateSubSet.isEmpty()) {
                AppPreferences.setLongPreferenceOrNow(
                        context,
                        "pref_key_local_sync_sub_tasks_update",
                        syncStarted.getTime()
                );
            }
            boolean success = pullRemotePages(serverPage, subTaskRepo, serverClient, lastSyncTime);
            if (success) {
                newSyncTime = serverPage.syncTime;
                AppPreferences.setDoublePreference(contextRef.get(), "pref_key_remote_sync_sub_tasks", newSyncTime);
                return true;
            }
        }
        return false;
    }

    /**
     * Requests page after page with an empty update list, the current token and the first page's
     * syncTime, merging each one. Stops with true when a page has no next token and with false on
     * a null page; pages merged before that stay merged.
     */
    private boolean pullRemotePages(SubTaskSyncPage serverPage, SubTaskRepo subTaskRepo, ServerClient serverClient, double lastSyncTime) {
        if (serverPage != null) {
            String newPageToken = serverPage.nextPageToken;

            while (newPageToken != null) {
                SubTaskSyncPage serverPage1 = serverClient.updateSubTasks(
                        accountId,
                        new ArrayList<>(),
                        lastSyncTime,
                        newPageToken,
                        serverPage.syncTime
                );
                if (serverPage1 != null) {
                    applyRemotePages(serverPage1, subTaskRepo);
                    newPageToken = serverPage1.nextPageToken;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private Boolean runIfAccountSet() {
        if (accountId == null) {
            // No account: runSync is skipped and null is passed to the finish step.
            return null;
        }

        return runSync();
    }

    /**
     * result is ignored; the listener gets the start-of-run counts and the accumulated sets.
     */
    private void notifyListener(Boolean result) {
        if (listener != null) {
            listener.onSubTaskCountsChanged(createdAfter.size(), updated.size(), deleted.size());
            listener.onSubTaskIdsChanged(changedIds, sharedUserUuids);
        }
    }

    /**
     * Merges one page. A remote sub task older than the local one with the same uuid is skipped;
     * remote deletions remove the local match. Other remote sub tasks update the uuid match, or
     * else a local one with the same sub task id, or are created.
     */
    private void applyRemotePages(SubTaskSyncPage serverPage, SubTaskRepo subTaskRepo) {
        for (SubTask remoteSubTask : serverPage.subTasks) {
            sharedUserUuids.addAll(remoteSubTask.getSharedUserUuids());

            SubTask localSubTask;

            localSubTask = subTaskRepo.getByUuid(remoteSubTask.getUuid());

            if (localSubTask != null) {
                long localSubTaskDate = localSubTask.getModifiedUnixTime();
                long remoteSubTaskDate = remoteSubTask.getModifiedUnixTime();
                // Example: local 500 and remote 499 means skipped; remote 500 or later means
                // applied.
                if (remoteSubTaskDate < localSubTaskDate) {
                    continue;
                }
            }
            if (remoteSubTask.isDeleted()) {
                if (localSubTask != null) {
                    /** the remote server has deleted the sub task **/
                    subTaskRepo.delete(localSubTask, true);
                    changedIds.add(localSubTask.getTaskId());
                }
                // Remote deletions without a local match change nothing and are not recorded.
                continue;
            } else if (localSubTask != null) {
                updateLocal(subTaskRepo, localSubTask, remoteSubTask);
            } else {
                // Second lookup by sub task id, so one already stored under that id is updated
                // rather than created again.
                SubTask localServerSubTask = subTaskRepo
                        .getBySubTaskId(remoteSubTask.getSubTaskId());
                if (localServerSubTask != null) {
                    updateLocal(subTaskRepo, localServerSubTask, remoteSubTask);
                } else {
                    subTaskRepo.create(remoteSubTask, true, false);
                }
            }
            // Recorded for both updates and creations.
            changedIds.add(remoteSubTask.getTaskId());
        }
        // Shared sub tasks contribute only their user uuids and are not stored.
        for (SubTask subTask : serverPage.sharedSubTasks) {
            sharedUserUuids.addAll(subTask.getSharedUserUuids());
        }
    }

    /**
     * Applies the remote values to the existing local object and saves that object.
     */
    private void updateLocal(
            SubTaskRepo subTaskRepo,
            SubTask oldSubTask,
            SubTask newSubTask) {
        oldSubTask.updateValuesFrom(newSubTask);
        subTaskRepo.update(oldSubTask, false);
    }

    /**
     * Starts the one job this instance owns.
     */
    public void start() {
        if (syncTask != null) {
            syncTask.start();
        }
    }

    /**
     * Receives the results from notifyListener: ids and shared user uuids, then the three counts.
     */
    public interface SubTaskSyncListener {
        void onSubTaskIdsChanged(Set<Long> subTaskIds, Set<String> sharedUserUuids);

        void onSubTaskCountsChanged(int createdCount, int updatedCount, int deletedCount);
    }
}
