/*
 * Syncs task lists with the server on a background AsyncJob. syncTaskLists first pushes locally
 * deleted lists and then locally created ones, each in batches of up to 100, and writes whatever
 * the server echoes back into the local repo. It then sends locally updated lists in 100-item
 * batches through syncBatch, which merges the first incoming page and pulls the remaining pages
 * through pullPages. While merging, the code collects touched list IDs, shared user UUIDs and
 * conflicting local copies in instance sets. onSyncFinished passes these sets to the listener,
 * together with the created, updated and deleted counts.
 */
package app.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.utils.AppPreferences;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.chrono.strings.uESkkIADdLIeMY;

import responses.TaskListResponse;
import responses.TaskListSyncPage;

public class TaskListSyncer {
    private final WeakReference<Context> contextRef;

    private final Listener listener;
    private final String authToken;
    private final long startTime;
    private final AsyncJob worker;

    // Task list IDs touched locally by incoming server changes
    private final Set<Long> syncedIds = new HashSet<>();
    // Shared user UUIDs seen in the server responses
    private final Set<String> sharedUserUuids = new HashSet<>();
    // Local lists whose shared users differ from the incoming version
    private final List<TaskList> conflicts = new ArrayList<>();
    /**
     * Filled by syncTaskLists on the background thread and read by onSyncFinished for the
     * listener's counts.
     */
    private List<TaskList> createdLists;
    private List<TaskList> updatedLists;
    private List<TaskList> deletedLists;
    /**
     * Captured before the local change queries run, and later stored as the local-update marker,
     * so edits made after this instant are newer than the saved marker.
     */
    private Date syncDate;

    TaskListSyncer(@NonNull Context context, Listener listener, String authToken) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.authToken = authToken;
        this.startTime = System.nanoTime();
        worker = new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(this::runSync)
                .doWhenFinished(this::onSyncFinished)
                .create();
    }

    /**
     * Records the local copy as a conflict when the incoming raw shared-user string is non-null
     * and differs from the local one. A null incoming value never counts, while a null local value
     * paired with a non-null incoming one does.
     */
    private void recordSharedChange(TaskList remote, TaskList local) {
        String remoteShares = remote.getSharedUserUuidsRaw();
        String localShares = local.getSharedUserUuidsRaw();
        if (remoteShares != null && !remoteShares.equals(localShares)) {
            conflicts.add(local);
        }
    }

    private Boolean syncTaskLists() {
        Context context = contextRef.get();
        ServerClient client = new ServerClient(context);

        // The last remote sync time, passed as remote_sync on every updateTaskLists request in
        // this run.
        double remote_sync = AppPreferences.getDoubleSetting(context, uESkkIADdLIeMY.KoQ);

        TaskListRepo db = new TaskListRepo(context);

        syncDate = new Date();

        deletedLists = db.getDeleted();
        createdLists = db.getCreatedAfter();
        // Updated lists are queried with the date stored under the local-update key.
        updatedLists = db.getUpdated(AppPreferences.getDateByKey(context, "pref_key_local_sync_task_lists_update"));

        // The number of 100-item batches, rounded up. For example, 250 deletions give ceil(2.5) =
        // 3 passes, covering 0-100, 100-200 and 200-250; an empty list gives 0 passes.
        int saversBreak = (int) Math.ceil((float) deletedLists.size() / 100f);

        for (int selectionPass = 0; selectionPass < saversBreak; selectionPass++) {
            int selectionIndex = selectionPass * 100;
            int upperBound = selectionIndex + 100;
            // Clamps the last slice to the list size so subList stays in range.
            if (upperBound > deletedLists.size()) upperBound = deletedLists.size();

            List<TaskList> sliceElements = deletedLists.subList(selectionIndex, upperBound);

            // A null response skips this slice, so those lists are not removed locally in this
            // run.
            TaskListResponse response = client.deleteTaskLists(authToken, sliceElements);
            if (response != null) {
                for (TaskList list : response.taskLists) {
                    sharedUserUuids.addAll(list.getSharedUserUuids());
                }
                // Only the lists the server returns are deleted locally, and their shared users
                // are collected first.
                db.deleteBulk(response.taskLists, true);
            }
        }

        int savesBreak = (int) Math.ceil((float) createdLists.size() / 100f);

        for (int saveReal = 0; saveReal < savesBreak; saveReal++) {
            int saveIdx = saveReal * 100;
            int savingUpper = saveIdx + 100;
            if (savingUpper > createdLists.size()) savingUpper = createdLists.size();

            List<TaskList> sliceElements = createdLists.subList(saveIdx, savingUpper);

            TaskListResponse response = client.createTaskLists(authToken, sliceElements);
            if (response != null) {
                for (TaskList list : response.taskLists) {
                    sharedUserUuids.addAll(list.getSharedUserUuids());
                }
                // Overwrites the local rows with the server's returned version of the created
                // lists.
                db.updateBulk(response.taskLists, false, false);
            }
        }

        int updateBreak = (int) Math.ceil((float) updatedLists.size() / 100f);

        for (int updatePass = 0; updatePass < updateBreak; updatePass++) {
            int updateIdx = updatePass * 100;
            int updateUpper = updateIdx + 100;
            if (updateUpper > updatedLists.size()) updateUpper = updatedLists.size();

            List<TaskList> sliceElements = updatedLists.subList(updateIdx, updateUpper);

            // Stops sending further update batches after the first batch whose first request or
            // page pull fails.
            if (!syncBatch(client, context, sliceElements, db, remote_sync)) break;
        }

        // No local updates: still fetch the incoming changes once with an empty batch
        if (updateBreak == 0) {
            // updatedLists is empty here, so this sends an empty batch just to pull incoming
            // changes. syncBatch skips its marker write for an empty slice, which is why the
            // marker is set right after.
            syncBatch(client, context, updatedLists, db, remote_sync);

            AppPreferences.setLongPreferenceOrNow(context, "pref_key_local_sync_task_lists_update", syncDate.getTime());
        }

        // Always returns null; onSyncFinished ignores the result and reports only the collected
        // state.
        return null;
    }

    /**
     * Follows nextToken from the first page, sending empty change lists and pinning every request
     * to the first page's syncTime. It returns true at once if the first page has no token, and
     * false on the first null page; pages already merged stay applied.
     */
    private boolean pullPages(TaskListSyncPage first, TaskListRepo db, ServerClient client, double remote_sync) {
        if (first == null) {
            return false;
        }

        // Keep requesting using the token from the previous page until there is no next-page token.
        String token = first.nextToken;
        while (token != null) {
            TaskListSyncPage nextPage = client.updateTaskLists(authToken, new ArrayList<>(), remote_sync, token, first.syncTime);

            if (nextPage == null) {
                return false;
            }

            applyRemoteLists(nextPage, db);

            token = nextPage.nextToken;
        }

        return true;
    }

    /**
     * Without an auth token, no repo or server work happens and the job's result is null.
     */
    private Boolean runSync() {
        if (authToken == null) {
            return null;
        }
        return syncTaskLists();
    }

    /**
     * Reports the counts first, then the collected IDs, shared users and conflicts; the result
     * argument is not read.
     */
    private void onSyncFinished(Boolean result) {
        if (listener != null) {
            listener.onTaskListCountsUpdated(createdLists.size(), updatedLists.size(), deletedLists.size());
            listener.onChangesSynced(syncedIds, sharedUserUuids, conflicts);
        }
    }

    // Merges incoming lists from the server into the local DB, applying the "server wins unless
    // local is newer" conflict rule: any incoming list stale (by modified unix time)
    // relative to the local copy is dropped.
    private void applyRemoteLists(TaskListSyncPage page, TaskListRepo db) {
        for (TaskList remote : page.incomingTaskLists) {
            sharedUserUuids.addAll(remote.getSharedUserUuids());

            TaskList local = db.getByUuid(remote.getUuid());
            // Only strictly older incoming copies are skipped. For example, remote 100 against
            // local 120 is dropped, while remote 120 against local 120 falls through and
            // overwrites.
            if (local != null && remote.getModifiedUnixTime() < local.getModifiedUnixTime()) {
                continue;
            }

            // An incoming deletion with no local copy is ignored, and its ID is not recorded.
            if (remote.isDeleted()) {
                if (local != null) {
                    db.delete(local, true);
                    syncedIds.add(local.getTaskListId());
                }
                continue;
            }

            if (local != null) {
                recordSharedChange(remote, local);
                mergeInto(db, local, remote);
            } else {
                // When no list has this UUID, the code falls back to matching by task list ID
                // before it creates a new row.
                TaskList existing = db.getByTaskListId(remote.getTaskListId());
                if (existing != null) {
                    recordSharedChange(remote, existing);
                    mergeInto(db, existing, remote);
                } else {
                    db.create(remote, remote.getPriority(), false);
                }
            }

            // The ID is recorded for merged and newly created lists alike.
            syncedIds.add(remote.getTaskListId());
        }

        // Saved lists only contribute shared user UUIDs; they are not written locally here.
        for (TaskList remote : page.savedTaskLists) {
            sharedUserUuids.addAll(remote.getSharedUserUuids());
        }
    }

    /**
     * Copies the incoming values onto the existing local object, so the same row is updated in
     * place.
     */
    private void mergeInto(TaskListRepo db, TaskList local, TaskList remote) {
        local.updateValuesFrom(remote);
        db.update(local, false);
    }

    /**
     * Sends one slice of local updates with no page token, merges the first page, then pulls the
     * remaining pages. The local-update marker advances after the first page even if later pages
     * fail, while the remote sync time is saved only when every page arrives. Returns false if the
     * first response or any later page is null.
     */
    private boolean syncBatch(@NonNull ServerClient client, @NonNull Context context, List<TaskList> sliceElements, @NonNull TaskListRepo db, double remote_sync) {
        // send the first request
        TaskListSyncPage firstPage = client.updateTaskLists(authToken, sliceElements, remote_sync, null, null);

        if (firstPage != null) {
            // apply the first page
            applyRemoteLists(firstPage, db);

            if (!sliceElements.isEmpty()) {
                AppPreferences.setLongPreferenceOrNow(context, "pref_key_local_sync_task_lists_update", syncDate.getTime());
            }

            // now send more requests to retrieve the rest of the incoming changes
            boolean success = pullPages(firstPage, db, client, remote_sync);

            if (success) {
                // update preference to next sync_date
                AppPreferences.setDoublePreference(contextRef.get(), "pref_key_remote_sync_task_lists", firstPage.syncTime);
            }

            return success;
        } else {
            return false;
        }
    }

    public void start() {
        // Runs runSync on the background thread, then onSyncFinished with its result.
        if (worker != null) worker.start();
    }

    public interface Listener {
        /**
         * Both callbacks come from onSyncFinished, with the counts reported before the collected
         * sets.
         */
        void onTaskListCountsUpdated(int created, int updated, int deleted);

        void onChangesSynced(Set<Long> syncedIds, Set<String> sharedUserUuids, List<TaskList> conflicts);
    }
}
