/*
 * Syncs tasks with the server on a background AsyncJob and keeps reminder alarms and notifications
 * in step with the local rows. syncTasks pushes locally deleted and created tasks in batches of up
 * to 100 and applies the server's returned tasks to the repo. It then sends locally updated tasks
 * in 100-item batches through syncBatch, which merges incoming pages via applyRemoteTasks and
 * pullPages. Wherever a task is removed, created or merged, its reminder is cancelled or scheduled
 * according to its reminder flag. onSyncFinished gives the listener the three local change counts
 * plus the collected sub task list IDs and shared user UUIDs.
 */
package app.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.messages.BottomSheetStrings;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.NotificationHelper;

import d1.Fcwr.IzZCYPlojVQInL;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import responses.TaskChangeResponse;
import responses.TaskSyncPage;

public class TaskSyncer {
    private final WeakReference<Context> contextRef;

    private final Listener listener;
    private final String authToken;
    private final long startTime;
    private final AsyncJob worker;

    // Sub task list IDs touched locally by incoming server changes
    private final Set<Long> syncedIds = new HashSet<>();
    // Shared user UUIDs seen in the server responses
    private final Set<String> sharedUserUuids = new HashSet<>();
    /**
     * Filled by syncTasks on the background thread and read by onSyncFinished for the listener's
     * counts.
     */
    private List<Task> createdTasks;
    private List<Task> updatedTasks;
    private List<Task> deletedTasks;
    /**
     * Captured before the local change queries run, and later stored as the local-update marker,
     * so edits made after this instant are newer than the saved marker.
     */
    private Date syncDate;

    TaskSyncer(@NonNull Context context, Listener listener, String authToken) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.authToken = authToken;
        this.startTime = System.nanoTime();
        worker = new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(this::runSync)
                .doWhenFinished(this::onSyncFinished)
                .create();
    }

    private Boolean syncTasks() {
        Context context = contextRef.get();
        ServerClient client = new ServerClient(context);

        // The last remote sync time, sent as remote_sync on every updateTasks request; syncBatch
        // replaces it after a complete pull.
        double remote_sync = AppPreferences.getDoubleSetting(context, "pref_key_remote_sync_tasks");

        TaskRepo db = new TaskRepo(context);

        syncDate = new Date();

        deletedTasks = db.getDeleted();
        createdTasks = db.getCreatedAfter();
        // The key for the local-update marker; it is read here and written back below when there
        // are no local updates.
        String updateKey = IzZCYPlojVQInL.zNZZBHKSiZu;
        updatedTasks = db.getUpdated(AppPreferences.getDateByKey(context, updateKey));

        // The number of 100-item batches, rounded up. For example, 101 deletions give ceil(1.01) =
        // 2 passes, with slices 0-100 and 100-101.
        int saversBreak = (int) Math.ceil((float) deletedTasks.size() / 100f);

        for (int selectionPass = 0; selectionPass < saversBreak; selectionPass++) {
            int selectionIndex = selectionPass * 100;
            int upperBound = selectionIndex + 100;
            if (upperBound > deletedTasks.size()) upperBound = deletedTasks.size();

            List<Task> sliceElements = deletedTasks.subList(selectionIndex, upperBound);

            TaskChangeResponse response = client.deleteTasks(authToken, sliceElements);
            if (response != null) {
                for (Task task : response.tasks) {
                    // Only tasks with reminders enabled have their alarms cancelled and
                    // notifications dismissed, and this happens before the rows are deleted in
                    // bulk.
                    if (task.isReminderEnabled()) {
                        AlarmScheduler.cancelTaskAlarms(context, task);

                        NotificationHelper.cancelTask(context, task, db);
                    }
                    sharedUserUuids.addAll(task.getSharedUserUuids());
                }
                // A null response skips this slice, so those tasks remain locally in this run.
                db.deleteBulk(response.tasks, true);
            }

        }

        int savesBreak = (int) Math.ceil((float) createdTasks.size() / 100f);

        for (int saveReal = 0; saveReal < savesBreak; saveReal++) {
            int saveIdx = saveReal * 100;
            int savingUpper = saveIdx + 100;
            if (savingUpper > createdTasks.size()) savingUpper = createdTasks.size();

            List<Task> sliceElements = createdTasks.subList(saveIdx, savingUpper);

            TaskChangeResponse response = client.createTasks(authToken, sliceElements);

            if (response != null) {
                for (Task task : response.tasks) {
                    if (task.isReminderEnabled()) {
                        // Reminders are scheduled from the server's returned copy of each created
                        // task.
                        AlarmScheduler.scheduleTaskReminder(context, task, true);
                    }
                    sharedUserUuids.addAll(task.getSharedUserUuids());
                }
                db.updateBulk(response.tasks, false, false);
            }
        }

        int updateBreak = (int) Math.ceil((float) updatedTasks.size() / 100f);

        for (int updatePass = 0; updatePass < updateBreak; updatePass++) {
            int updateIdx = updatePass * 100;
            int updateUpper = updateIdx + 100;
            // Clamps the last slice to the list size so subList stays in range.
            if (updateUpper > updatedTasks.size()) updateUpper = updatedTasks.size();

            List<Task> sliceElements = updatedTasks.subList(updateIdx, updateUpper);

            // Stops sending further update batches after the first batch whose first request or
            // page pull fails.
            if (!syncBatch(client, context, sliceElements, db, remote_sync)) break;
        }

        // No local updates: still fetch the incoming changes once with an empty batch
        if (updateBreak == 0) {
            // updatedTasks is empty here, so this sends an empty batch just to pull incoming
            // changes. syncBatch writes no marker for an empty slice, so the marker is set right
            // after.
            syncBatch(client, context, updatedTasks, db, remote_sync);

            AppPreferences.setLongPreferenceOrNow(context, updateKey, syncDate.getTime());
        }

        // Always returns null; onSyncFinished ignores the result.
        return null;
    }

    /**
     * Follows nextToken from the first page, sending empty change lists pinned to the first page's
     * syncTime. It returns true at once when there is no token, and false on the first null page;
     * pages already merged stay applied.
     */
    private boolean pullPages(TaskSyncPage first, TaskRepo db, Context context, ServerClient client, double remote_sync) {
        if (first == null) {
            return false;
        }

        // Keep requesting using the token from the previous page until there is no next-page token.
        String token = first.nextToken;
        while (token != null) {
            TaskSyncPage nextPage = client.updateTasks(authToken, new ArrayList<>(), remote_sync, token, first.syncTime);

            if (nextPage == null) {
                return false;
            }

            applyRemoteTasks(nextPage, db, context);

            token = nextPage.nextToken;
        }

        return true;
    }

    private Boolean runSync() {
        // Without an auth token, no repo, alarm or server work happens and the job's result is
        // null.
        if (authToken == null) {
            return null;
        }
        return syncTasks();
    }

    // Merges incoming tasks from the server into the local DB, applying the conflict rule: any incoming
    // task stale (by modified unix time) relative to the local copy is dropped;
    // otherwise the server wins.
    private void applyRemoteTasks(TaskSyncPage page, TaskRepo db, Context context) {
        for (Task remote : page.incomingTasks) {
            sharedUserUuids.addAll(remote.getSharedUserUuids());

            Task local = db.getByUuid(remote.getUuid());
            // Only strictly older incoming copies are skipped. For example, remote 100 against
            // local 120 is dropped, while equal times fall through and overwrite.
            if (local != null && remote.getModifiedUnixTime() < local.getModifiedUnixTime()) {
                continue;
            }

            if (remote.isDeleted()) {
                if (local != null) {
                    // The row is deleted first; the in-memory local task is still used afterwards
                    // to cancel its alarms and notification.
                    db.delete(local, true);
                    if (local.isReminderEnabled()) {
                        AlarmScheduler.cancelTaskAlarms(context, local);
                        NotificationHelper.cancelTask(context, local, db);
                    }
                    // Records the deleted task's sub task list ID, not its task ID.
                    syncedIds.add(local.getSubTaskListId());
                }
                continue;
            }

            if (local != null) {
                mergeInto(context, db, local, remote);
            } else {
                // When no task has this UUID, the code falls back to matching by task ID before it
                // creates a new row.
                Task existing = db.getByTaskId(remote.getTaskId());
                if (existing != null) {
                    mergeInto(context, db, existing, remote);
                } else {
                    // A new row gets a reminder scheduled only if the incoming task has one
                    // enabled.
                    db.create(remote, true, false);
                    if (remote.isReminderEnabled()) {
                        AlarmScheduler.scheduleTaskReminder(context, remote, true);
                    }
                }
            }

            // The sub task list ID is recorded for merged and newly created tasks alike.
            syncedIds.add(remote.getSubTaskListId());
        }

        // Saved tasks only contribute shared user UUIDs; they are not written locally here.
        for (Task remote : page.savedTasks) {
            sharedUserUuids.addAll(remote.getSharedUserUuids());
        }
    }

    // Copies the incoming values into the local task and reschedules or cancels its reminder.
    private void mergeInto(Context context, TaskRepo db, Task local, Task remote) {
        local.updateValuesFrom(remote);
        db.update(local, false);

        // The reminder flag after the merge decides the outcome: enabled reschedules the alarm,
        // while disabled cancels alarms and dismisses the notification.
        if (local.isReminderEnabled()) {
            AlarmScheduler.scheduleTaskReminder(context, local, true);
        } else {
            AlarmScheduler.cancelTaskAlarms(context, local);
            NotificationHelper.cancelTask(context, local, db);
        }
    }

    /**
     * Sends one slice of local updates with no page token, merges the first page, then pulls the
     * remaining pages. The local-update marker advances after the first page even if later pages
     * fail, while the remote sync time is saved only when every page arrives. Returns false if the
     * first response or any later page is null.
     */
    private boolean syncBatch(@NonNull ServerClient client, @NonNull Context context, List<Task> sliceElements, @NonNull TaskRepo db, double remote_sync) {
        // send the first request
        TaskSyncPage firstPage = client.updateTasks(authToken, sliceElements, remote_sync, null, null);

        if (firstPage != null) {
            // apply the first page
            applyRemoteTasks(firstPage, db, context);

            if (!sliceElements.isEmpty()) {
                // The marker is advanced only for a non-empty slice, right after its first page is
                // applied and before the later pages are pulled.
                AppPreferences.setLongPreferenceOrNow(context, BottomSheetStrings.localSyncTasksUpdateKey, syncDate.getTime());
            }

            // now send more requests to retrieve the rest of the incoming changes
            boolean success = pullPages(firstPage, db, context, client, remote_sync);

            if (success) {
                // update preference to next sync_date
                AppPreferences.setDoublePreference(contextRef.get(), "pref_key_remote_sync_tasks", firstPage.syncTime);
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

    /**
     * Declared protected, unlike the other finish steps here, so a subclass can override it; the
     * result argument is not read.
     */
    protected void onSyncFinished(Boolean result) {
        if (listener != null) {
            listener.onTaskCountsUpdated(createdTasks.size(), updatedTasks.size(), deletedTasks.size());
            listener.onTaskIdsChanged(syncedIds, sharedUserUuids);
        }
    }

    /**
     * Both callbacks come from onSyncFinished, with the counts reported before the collected sets.
     */
    public interface Listener {
        void onTaskCountsUpdated(int created, int updated, int deleted);

        void onTaskIdsChanged(Set<Long> syncedIds, Set<String> sharedUserUuids);
    }

}
