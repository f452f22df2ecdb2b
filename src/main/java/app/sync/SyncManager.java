/*
 * Runs one sync pass. sync() checks the license, the sync setting and the network, and may load
 * the user first. startSync then signs in and starts five independent syncers with the same token:
 * task lists, sub task lists, tasks, sub tasks and tags. Each syncer reports back through the
 * listener methods, which store its uuid sets and set its done flag, while the count callbacks
 * accumulate hasChanges. onStepFinished runs after every step and finishes the run once all five
 * flags are set. The in-progress flag in AppPreferences makes a second manager skip syncing while
 * another pass holds it.
 */
package app.sync;

import responses.UserResponse;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calsato.android.R;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.sync.requests.SyncCompleteRequest;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.NotificationHelper;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;
import com.calsato.android.utils.WidgetPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncManager implements TaskListSyncer.Listener, SubTaskListSync.SubTaskListSyncListener, TaskSyncer.Listener, SubTaskSync.SubTaskSyncListener, UserLoader.UserCallback, TagSync.TagSyncListener {

    private final Context context;
    private final Callback callback;
    private final NotificationManagerCompat notificationManager;
    private final boolean showNotifications;
    /**
     * onStepFinished finishes the run only when all five flags are true, so the syncers may report
     * in any order.
     */
    private boolean taskListsDone = false;
    private boolean subTaskListsDone = false;
    private boolean tasksDone = false;
    private boolean subTasksDone = false;
    private boolean tagsDone = false;
    /**
     * These sets stay null until their step reports, or until the skip path in startSync sets them
     * to empty sets.
     */
    private Set taskListUuids;
    private Set sharedUserUuids;
    private Set subTaskListUuids;
    private Set taskUuids;
    private Set sharedTaskUuids;
    private Set subTaskUuids;
    private Set tagUuids;
    private Set sharedSubTaskUuids;
    /**
     * This is the same set object that onChangesSynced receives; completion adds the other
     * shared-user sets into it.
     */
    private Set allUserUuids;
    /**
     * Set only by onToken to the sign-in token. A manager that never received a token sends no
     * completion report.
     */
    private String userUuid = null;
    /**
     * Lets the anonymous TokenCallback pass this manager to the syncers, where this would name the
     * callback.
     */
    final private SyncManager self = this;
    /**
     * Sticky OR of every count callback: once any count is non-zero it stays true, and it is sent
     * in the completion report.
     */
    private boolean hasChanges = false;
    private boolean forceFullSync = false;
    /**
     * Reset by sync() and set only once a token arrives. This keeps the skip path from clearing a
     * flag that belongs to another running pass.
     */
    private boolean syncRequested = false;
    private TaskListRepo taskListRepo = null;
    private SubTaskListRepo subTaskListRepo = null;
    private TaskRepo taskRepo = null;
    private SubTaskRepo subTaskRepo = null;
    /**
     * Task lists with shared users from onChangesSynced, kept until all steps finish. When it is
     * null, applySharedUsers returns at once.
     */
    private List pendingTaskLists = null;
    private long syncStartNanos;

    public SyncManager(Context context, Callback callback, boolean showNotifications) {
        this.context = context;
        this.callback = callback;
        this.notificationManager = NotificationManagerCompat.from(context);
        this.showNotifications = showNotifications;

        // A sync flag older than 30 seconds is considered stale
        final long syncInitTimestamp = AppPreferences.getSyncInitTimestamp(context);
        // The timestamp is marked in onToken. For example, if it was marked 45 seconds ago, 45 >
        // 30 and the flag is cleared. If it was marked 10 seconds ago, the flag stays and a
        // non-forced startSync takes the skip path.
        if (TaskDates.secondsSince(syncInitTimestamp) > 30L) {
            AppPreferences.setSyncInProgress(context, false);
        }
    }

    /**
     * The repo getters create one repo on first use and cache it. Only applySharedUsers calls
     * them.
     */
    private SubTaskListRepo getSubTaskListRepo() {
        if (subTaskListRepo == null) {
            subTaskListRepo = new SubTaskListRepo(context);
        }
        return subTaskListRepo;
    }

    private SubTaskRepo getSubTaskRepo() {
        if (subTaskRepo == null) {
            subTaskRepo = new SubTaskRepo(context);
        }
        return subTaskRepo;
    }

    private TaskRepo getTaskRepo() {
        if (taskRepo == null) {
            taskRepo = new TaskRepo(context);
        }
        return taskRepo;
    }

    private void cancelNotification() {
        if (notificationManager != null) {
            // Id 12 is the id that showNotification posts with.
            notificationManager.cancel(12);
        }
    }

    private void onStepFinished() {
        if (callback != null) {
            // Counts the finished steps, 0 to 5. For example, with only task lists and tags done,
            // onProgress(2) is called.
            final int nrDone = (taskListsDone ? 1 : 0) +
                    (subTaskListsDone ? 1 : 0) +
                    (tasksDone ? 1 : 0) +
                    (subTasksDone ? 1 : 0) +
                    (tagsDone ? 1 : 0);
            callback.onProgress(nrDone);
        }

        // On completion the in-progress flag is cleared only for a run that got a token. Shared
        // users are written to the database before onSyncResult reports the uuid sets.
        if (taskListsDone && subTaskListsDone && tasksDone && subTasksDone && tagsDone) {
            if (syncRequested) {
                AppPreferences.setSyncInProgress(context, false);
            }

            cancelNotification();

            applySharedUsers(pendingTaskLists);

            if (this.callback != null) {
                this.callback.onSyncResult(taskListUuids, subTaskListUuids, taskUuids, subTaskUuids, tagUuids);
            }

            // A forced full sync sends no report and broadcasts a refresh instead. Otherwise the
            // three shared-user sets are merged into allUserUuids. The report carries hasChanges
            // and the FCM token as read from preferences at this moment.
            if (userUuid != null && !forceFullSync) {
                allUserUuids.addAll(sharedUserUuids);
                allUserUuids.addAll(sharedTaskUuids);
                allUserUuids.addAll(sharedSubTaskUuids);
                new SyncCompleteNotifier(context, userUuid, new SyncCompleteRequest(hasChanges, AppPreferences.getFcmToken(context), new ArrayList<>(allUserUuids))).send();
            }

            WidgetPrefs.updateAllWidgets(context);

            if (forceFullSync) {
                Utils.sendRefreshBroadcast(context);
            }
        }
    }

    private void showNotification() {
        if (this.showNotifications && notificationManager != null) {
            // Shows an indeterminate progress bar. It is cancelled when all steps finish or when
            // no account is found.
            NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, "TASKS_CHANNEL_SYNC")
                    .setContentTitle(context.getString(R.string.app_sync))
                    .setSmallIcon(R.drawable.ic_stat_tasks)
                    .setPriority(2).setStyle(new NotificationCompat.BigTextStyle().bigText(""))
                    .setProgress(0, 0, true);
            NotificationHelper.postNotification(context, 12, notBuilder.build(), notificationManager);
        }
    }

    private void startSync(boolean forceSignin) {
        // A sync is already running: report every step as done without syncing again
        if (AppPreferences.isSyncInProgress(context) && !forceSignin) {
            // Setting every flag and every set here makes onStepFinished take its completion
            // branch at once. syncRequested is still false from sync(), so the other pass's flag
            // is left as it is. onSyncStarted fires after the result.
            syncStartNanos = System.nanoTime();
            taskListsDone = true;
            subTaskListsDone = true;
            tasksDone = true;
            subTasksDone = true;
            tagsDone = true;
            taskListUuids = new HashSet();
            subTaskListUuids = new HashSet();
            taskUuids = new HashSet();
            subTaskUuids = new HashSet();
            tagUuids = new HashSet();
            allUserUuids = new HashSet();
            sharedUserUuids = new HashSet();
            sharedTaskUuids = new HashSet();
            sharedSubTaskUuids = new HashSet();

            onStepFinished();

            if (callback != null) {
                callback.onSyncStarted();
            }
            return;
        }
        syncStartNanos = System.nanoTime();
        // The flag is set before sign-in, so concurrent non-forced calls skip. onNoAccount clears
        // it, and onStepFinished clears it after a tokened run.
        AppPreferences.setSyncInProgress(context, true);
        new GoogleTokenClient(context, new GoogleTokenClient.TokenCallback() {
            @Override
            public void onNoAccount() {
                AppPreferences.setSyncInProgress(context, false);
                cancelNotification();
            }

            @Override
            public void onToken(String token) {
                // This starts the 30-second staleness window that the constructor checks.
                AppPreferences.markSyncInitTimestamp(context);
                syncRequested = true;
                userUuid = token;
                // The first token held: ProbeTask stores the account's user uuid (shared lists, billing).
                if (AppPreferences.getUserUuid(context) == null) new ProbeTask(context, null, token).start();
                // All five syncers share the token and call back into this manager independently.
                // Completion waits for all five callbacks.
                new TaskListSyncer(context, self, token).start();
                new SubTaskListSync(context, self, token).start();
                new TaskSyncer(context, self, token).start();
                new SubTaskSync(context, self, token).start();
                new TagSync(context, self, token).start();
                showNotification();
            }
        }).signIn();
    }

    // Copies the shared users of each task list down to its sub task lists, tasks and sub tasks
    private void applySharedUsers(List taskLists) {
        // Runs at completion with pendingTaskLists. It walks task list → sub task lists → tasks →
        // sub tasks, copying the list's raw shared-user value to each row.
        if (taskLists == null || taskLists.isEmpty()) {
            return;
        }
        System.nanoTime();
        // Rows are collected across all task lists and written after the loop in three bulk
        // updates, one per type. For example, 2 sub task lists holding 3 tasks each give one
        // update of 2 rows and one of 6 rows.
        List<SubTaskList> subTaskLists = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
        List<SubTask> subTasks = new ArrayList<>();
        for (Object taskListObj : taskLists) {
            final TaskList taskList = (TaskList) taskListObj;
            final List<SubTaskList> listsInList = getSubTaskListRepo().getByParentTaskList(taskList);
            for (SubTaskList subTaskList : listsInList) {
                subTaskList.setSharedUserUuidsRaw(taskList.getSharedUserUuidsRaw());
                final List<Task> tasksInList = getTaskRepo().getAllBySubTaskList(subTaskList);
                for (Task task : tasksInList) {
                    task.setSharedUserUuidsRaw(taskList.getSharedUserUuidsRaw());
                    final List<SubTask> subTasksInTask = getSubTaskRepo().getAllByTask(task);
                    for (SubTask subTask : subTasksInTask) {
                        subTask.setSharedUserUuidsRaw(taskList.getSharedUserUuidsRaw());
                        subTasks.add(subTask);
                    }
                    tasks.add(task);
                }
                subTaskLists.add(subTaskList);
            }
        }
        getSubTaskListRepo().updateBulk(subTaskLists, true, false);
        getTaskRepo().updateBulk(tasks, true, false);
        getSubTaskRepo().updateBulk(subTasks, true, false);
    }

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onUser(UserResponse user) {
        // A null user leaves syncRequired false and expiry at -1, so neither branch runs and no
        // callback fires.
        boolean syncRequired = false;
        long expiry = -1;
        if (user != null) {
            // The expiry is stored before branching, so the one-day check in sync() sees the new
            // value on the next call.
            AppPreferences.setPremiumExpiry(this.context, user.premiumExpiry);
            syncRequired = user.syncRequired;
            expiry = user.premiumExpiry;
        }
        // A required sync starts with forceSignin false, whatever sync() was called with. The
        // expiry branch reports the timestamp and raises the premium-expired flag without syncing.
        if (syncRequired) {
            startSync(false);
        } else if (expiry > 0) {
            if (callback != null) {
                callback.onSyncTimestamp(expiry);
            }
            AppPreferences.setShowPremiumExpired(context, true);
        }
    }

    @Override
    public void onSubTaskListIdsChanged(Set syncedSubTaskListUuids, Set syncedSharedUserUuids) {
        subTaskListUuids = syncedSubTaskListUuids;
        // Shared users found by the sub task list sync. They are merged into the completion
        // report.
        sharedUserUuids = syncedSharedUserUuids;
        subTaskListsDone = true;
        onStepFinished();
    }

    @Override
    public void onSubTaskListCountsChanged(int countNew, int countModified, int countDeleted) {
        // All five count callbacks use the same sticky OR. For example, a report of (1,0,0)
        // followed by (0,0,0) leaves hasChanges true.
        this.hasChanges = this.hasChanges || (countNew > 0 || countModified > 0 || countDeleted > 0);
    }

    @Override
    public void onSubTaskCountsChanged(int countNew, int countModified, int countDeleted) {
        this.hasChanges = this.hasChanges || (countNew > 0 || countModified > 0 || countDeleted > 0);
    }

    @Override
    public void onSubTaskIdsChanged(Set syncedSubTaskUuids, Set syncedSharedUserUuids) {
        this.subTaskUuids = syncedSubTaskUuids;
        sharedSubTaskUuids = syncedSharedUserUuids;
        subTasksDone = true;
        onStepFinished();
    }

    @Override
    public void onChangesSynced(Set syncedTaskListUuids, Set syncedSharedUserUuids, List taskListsWithSharedUsers) {
        this.taskListUuids = syncedTaskListUuids;
        this.allUserUuids = syncedSharedUserUuids;
        taskListsDone = true;
        // Kept until all five steps finish, then passed to applySharedUsers.
        this.pendingTaskLists = taskListsWithSharedUsers;
        onStepFinished();
    }

    @Override
    public void onTagCountsChanged(int countNew, int countModified, int countDeleted) {
        this.hasChanges = this.hasChanges || (countNew > 0 || countModified > 0 || countDeleted > 0);
    }

    @Override
    public void onTaskCountsUpdated(int countNew, int countModified, int countDeleted) {
        this.hasChanges = this.hasChanges || (countNew > 0 || countModified > 0 || countDeleted > 0);
    }

    @Override
    public void onTagIdsChanged(Set syncedTagUuids) {
        this.tagUuids = syncedTagUuids;
        tagsDone = true;
        onStepFinished();
    }

    @Override
    public void onTaskListCountsUpdated(int countNew, int countModified, int countDeleted) {
        this.hasChanges = this.hasChanges || (countNew > 0 || countModified > 0 || countDeleted > 0);
    }

    @Override
    public void onTaskIdsChanged(Set syncedTaskUuids, Set syncedSharedUserUuids) {
        this.taskUuids = syncedTaskUuids;
        sharedTaskUuids = syncedSharedUserUuids;
        tasksDone = true;
        onStepFinished();
    }

    /**
     * forceSignIn lets startSync run even while a sync is in progress. forceFull skips the server
     * report and broadcasts a refresh. forceSync always loads the user first.
     */
    public void sync(boolean forceSignIn, boolean forceFull, boolean requireLicense, boolean forceSync) {
        forceFullSync = forceFull;
        syncRequested = false;
        // A missing license (when required), disabled sync or no usable network ends the pass. The
        // callback then gets five empty sets through onSyncResult and never gets onSyncStarted.
        if ((requireLicense && !Utils.isLicenseOk(context)) || !AppPreferences.isSyncEnabled(context) || !Utils.isNetworkAvailable(context, AppPreferences.isSyncWifiOnly(context))) {
            if (callback != null) {
                callback.onSyncResult(
                        new HashSet<Long>(),
                        new HashSet<Long>(),
                        new HashSet<Long>(),
                        new HashSet<Long>(),
                        new HashSet<Long>()
                );
            }
            return;
        }

        // Reload the user when the premium expiry is less than a day away
        long premiumExpiry = AppPreferences.getPremiumExpiry(context);
        // The expiry is compared as epoch milliseconds. For example, an expiry 12 hours ahead is
        // below now plus 86,400,000 ms, so the user is reloaded; an expiry 2 days ahead goes
        // straight to startSync.
        Date oneDayLater = new Date(new Date().getTime() + 86400000L);
        if (oneDayLater.getTime() > premiumExpiry || forceSync) {
            // UserLoader reports back through onUser, which decides whether to sync.
            UserLoader userLoader = new UserLoader(context, this);
            userLoader.start();
            return;
        }

        startSync(forceSignIn);
    }

    public interface Callback {
        void onSyncStarted();

        /**
         * nrDone is the count of finished steps, from 0 to 5.
         */
        void onProgress(int nrDone);

        void onSyncResult(Set taskListUuids, Set subTaskListUuids, Set taskUuids, Set subTaskUuids, Set tagUuids);

        /**
         * Receives the stored premium expiry when the user does not need a sync.
         */
        void onSyncTimestamp(long timestamp);
    }
}
