/*
 * Runs the sync and account code of app.sync against an in-process SyncServer, using Robolectric
 * to drive the main looper. Each test uses Install wrappers over the one Robolectric application,
 * so two installs keep separate databases and preferences while talking to the same server. The
 * account the app signs in as comes from the signin.account system property, so a test can switch
 * it mid-run to act as another user. The background jobs report through callbacks, which the tests
 * capture in one-element arrays and poll with await until they are set or a minute passes.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.activities.SharedListActivity;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.server.SyncServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

import responses.InviteResponse;
import responses.ProbeResponse;
import responses.UserResponse;

/**
 * app.sync against the replacement server, started here on a free local port: two installs of
 * the same signed-in user sync with each other, and the account calls reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The signed-in account for every test unless a test changes signin.account; the server's
     * per-user state is looked up by this address.
     */
    private static final String ACCOUNT = "ann@example.com";

    private SyncServer server;
    private Install first;
    private Install second;

    /** One install of the app: its own database and preferences beside the other's. */
    private static class Install extends ContextWrapper {
        /**
         * Prefix put before every database and preferences name, so "first" and "second" never
         * read each other's rows or settings.
         */
        private final String name;

        Install(Context base, String name) {
            super(base);
            this.name = name;
        }

        @Override
        public Context getApplicationContext() {
            // Returns the wrapper itself, so code that switches to the application context keeps
            // the prefixed storage instead of falling back to the shared one.
            return this;
        }

        @Override
        public File getDatabasePath(String database) {
            // For example, a database named "tasks.db" opened through the first install becomes
            // "first-tasks.db".
            return super.getDatabasePath(name + "-" + database);
        }

        @Override
        public SharedPreferences getSharedPreferences(String preferences, int mode) {
            return super.getSharedPreferences(name + "-" + preferences, mode);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Pages of one row, so that every sync of two rows or more follows a page token.
        server = new SyncServer(0, 1);
        server.start();
        // Both properties are read during the test run, so they must be set before any sync
        // starts.
        System.setProperty("sync.server.url", server.getUrl());
        System.setProperty("signin.account", ACCOUNT);
        first = new Install(RuntimeEnvironment.getApplication(), "first");
        second = new Install(RuntimeEnvironment.getApplication(), "second");
        // Sync is switched on for both installs, but neither is marked paid here; tests that need
        // a licence call setSupported themselves.
        for (Install install : new Install[]{first, second}) {
            AppPreferences.setSyncEnabled(install, true);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that a value changed by one test, such as the second account, does not carry
        // into the next test.
        System.clearProperty("sync.server.url");
        System.clearProperty("signin.account");
    }

    /** Runs the main looper until the condition holds, while the background jobs run. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is polled for at most 60 seconds; when time runs out the assertion fails
        // with the name of what was awaited.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling the main looper delivers callbacks that the background jobs post to the main
            // thread; without this, await would never see them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A full sync as the settings switch starts it (licence required); answers the task ids. */
    private Set<?> sync(Context install) throws InterruptedException {
        // A one-element array lets the anonymous callback store its result, because a captured
        // local variable must be effectively final.
        final Set<?>[] taskIds = new Set<?>[1];
        new SyncManager(install, new SyncManager.Callback() {
            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onProgress(int nrDone) {
            }

            @Override
            public void onSyncResult(Set taskListUuids, Set taskListSharedUuids, Set taskUuids, Set subTaskUuids, Set subTaskListUuids) {
                // Only the taskUuids set is kept; the test waits on it being non-null. A sync that
                // never reports a result makes the caller time out after a minute.
                taskIds[0] = taskUuids;
            }

            @Override
            public void onSyncTimestamp(long timestamp) {
            }
        }, false).sync(false, false, true, false);
        await("sync", () -> taskIds[0] != null);
        return taskIds[0];
    }

    @Test
    public void twoInstallsOfOneUserSyncListsTasksAndTagsBothWays() throws Exception {
        // Paid: only tests may set this.
        AppPreferences.setSupported(first, true);
        AppPreferences.setSupported(second, true);

        TaskList list = new TaskList("Home", 0xFF3366CC);
        new TaskListRepo(first).create(list);
        SubTaskList subList = new SubTaskList(list);
        new SubTaskListRepo(first).create(subList);
        Tag tag = new Tag("tag-garden", "Garden", true, 0xFF33CC66);
        new TagRepo(first).create(tag, true);
        TaskRepo firstTasks = new TaskRepo(first);
        Task task = new Task(subList.getSubTaskListId(), "Water the roses", "");
        task.setTags(Collections.singletonList(tag.getTagUuid()));
        firstTasks.create(task, true, true);
        Thread.sleep(5);
        firstTasks.create(new Task(subList.getSubTaskListId(), "Mow the lawn", ""), true, true);

        // After this sync the server holds both tasks. With pages of one row, reaching that count
        // needed at least one page token.
        sync(first);
        assertEquals(2, server.getUser(ACCOUNT).rows("tasks").size());
        // Waits until the server has recorded a sync completion for the user before the second
        // install starts its sync.
        await("sync_complete", () -> !server.getUser(ACCOUNT).syncCompletes.isEmpty());

        Set<?> received = sync(second);
        assertTrue(received.contains(subList.getSubTaskListId()));
        assertEquals("Home", new TaskListRepo(second).getByTaskListId(list.getTaskListId()).getTitle());
        assertNotNull(new SubTaskListRepo(second).getBySubTaskListId(subList.getSubTaskListId()));
        TaskRepo secondTasks = new TaskRepo(second);
        // The second install starts empty, so exactly two tasks here means both pages reached it
        // and nothing was duplicated.
        assertEquals(2, secondTasks.getAll().size());
        Task copy = secondTasks.getByTaskId(task.getTaskId());
        assertEquals(Collections.singletonList("tag-garden"), copy.getTags());
        TagRepo secondTags = new TagRepo(second);
        assertEquals("Garden", secondTags.getByTagId("tag-garden").getTitle());

        // The second install renames the task and deletes the tag; the first gets both.
        copy.setTitle("Water the tulips");
        secondTasks.update(copy, true);
        secondTags.delete(secondTags.getByTagId("tag-garden"), false);
        sync(second);
        assertNull("a deletion sent is removed for good", secondTags.getByTagId("tag-garden"));

        // The first install pulls both changes. The list title is checked as well, to show that
        // rows nobody changed survive the incoming page.
        sync(first);
        assertEquals("Water the tulips", new TaskRepo(first).getByTaskId(task.getTaskId()).getTitle());
        assertNull(new TagRepo(first).getByTagId("tag-garden"));
        assertEquals("Home", new TaskListRepo(first).getByTaskListId(list.getTaskListId()).getTitle());
    }

    @Test
    public void aSharedListReachesTheAccountThatJoinsByItsLinkAndItsTaskReachesTheOwner() throws Exception {
        // The owner is the bare application context, so its storage carries no prefix and stays
        // apart from both Install wrappers.
        Context owner = RuntimeEnvironment.getApplication();
        AppPreferences.setSyncEnabled(owner, true);
        // Paid: only tests may set this.
        AppPreferences.setSupported(owner, true);
        AppPreferences.setSupported(second, true);
        sync(owner);
        // The first sync creates the user on the server; the owner's e-mail and uuid are read only
        // after it is stored, because the list's shared users need them.
        await("user e-mail", () -> AppPreferences.getUserEmail(owner) != null);

        TaskList list = new TaskList("Flat", 0xFF3366CC);
        list.setListType(3);
        list.setShared(true);
        list.addSharedUserEmail(AppPreferences.getUserEmail(owner));
        list.addSharedUserUuid(AppPreferences.getUserUuid(owner));
        list.setShareToken("tok-flat");
        new TaskListRepo(owner).create(list);
        SubTaskList subList = new SubTaskList(list);
        new SubTaskListRepo(owner).create(subList);
        sync(owner);

        // Bob opens the link in a browser, naming his account, and syncs.
        new URL(list.getShareURL() + "?email=bob@example.com").openStream().close();
        // From here the second install signs in as the invited user, so its sync receives the
        // shared list rather than the owner's own data.
        System.setProperty("signin.account", "bob@example.com");
        sync(second);
        // The owner comes first and the joined account second, in the order the server added them.
        assertEquals(Arrays.asList(ACCOUNT, "bob@example.com"),
                new TaskListRepo(second).getByTaskListId(list.getTaskListId()).getSharedUserEmails());
        assertNotNull(new SubTaskListRepo(second).getBySubTaskListId(subList.getSubTaskListId()));
        Task task = new Task(subList.getSubTaskListId(), "Buy milk", "");
        new TaskRepo(second).create(task, true, true);
        sync(second);

        // Switched back so the owner's sync runs as the owner and pulls the task the invited user
        // added.
        System.setProperty("signin.account", ACCOUNT);
        sync(owner);
        assertEquals("Buy milk", new TaskRepo(owner).getByTaskId(task.getTaskId()).getTitle());
        Intent edit = new Intent(owner, SharedListActivity.class).putExtra("task_list_id", list.getTaskListId());
        SharedListActivity activity = Robolectric.buildActivity(SharedListActivity.class, edit).setup().get();
        // Two rows in the shared users list means both the owner and the invited user reached the
        // owner's copy of the list.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.shared_list_users)).getAdapter().getItemCount());
        activity.findViewById(R.id.fab).performClick();
        assertTrue("saved with the user uuid and e-mail the sync stored", activity.isFinishing());
    }

    @Test
    public void syncNeedingALicenceIsRefusedForAnUnlicensedUser() throws Exception {
        // The task names sub task list 1, which was never created. The refused sync must return
        // before it reads any rows, so this does not matter here.
        Task task = new Task(1L, "Call the bank", "");
        new TaskRepo(first).create(task, true, true);

        // Without setSupported the sync is refused: the result set is empty, the server never
        // creates the user, the task gets no server uuid, and the in-progress flag is cleared.
        assertTrue(sync(first).isEmpty());
        assertNull("the server never heard of the user", server.getUser(ACCOUNT));
        assertNull(new TaskRepo(first).getByTaskId(task.getTaskId()).getUuid());
        assertFalse(AppPreferences.isSyncInProgress(first));
    }

    @Test
    public void userLoaderReportsTheUserWithoutPremiumOrFailsWithoutAnAccount() throws Exception {
        final UserResponse[] user = new UserResponse[1];
        final boolean[] failed = new boolean[1];
        UserLoader.UserCallback callback = new UserLoader.UserCallback() {
            @Override
            public void onUser(UserResponse response) {
                user[0] = response;
            }

            @Override
            public void onSignInFailed() {
                failed[0] = true;
            }
        };
        new UserLoader(first, callback).start();
        await("user", () -> user[0] != null);
        assertEquals(ACCOUNT, user[0].email);
        // A new user on this server has no premium, and premiumExpiry is 0 to match.
        assertFalse(user[0].premium);
        assertEquals(0L, user[0].premiumExpiry);

        // With no account property set, sign-in fails and the loader reports onSignInFailed
        // instead of a user.
        System.clearProperty("signin.account");
        new UserLoader(first, callback).start();
        await("sign-in failure", () -> failed[0]);
    }

    @Test
    public void serverProbeAnswersTheServerTime() throws Exception {
        final ProbeResponse[] probe = new ProbeResponse[1];
        long before = System.currentTimeMillis();
        new ServerProbe(first, response -> probe[0] = response).start();
        await("probe", () -> probe[0] != null);
        // The server runs on the same machine, so its clock can be no earlier than the time taken
        // just before the probe.
        assertTrue(probe[0].timestamp >= before);
    }

    @Test
    public void userShareLoaderGetsAShareToken() throws Exception {
        final InviteResponse[] invite = new InviteResponse[1];
        new UserShareLoader(first, response -> invite[0] = response).start();
        await("invite", () -> invite[0] != null);
        assertNotNull(invite[0].token);
    }

    @Test
    public void accountDeleterDeletesTheUserOnTheServer() throws Exception {
        // Any call that signs in creates the user on the server; the test waits for that before
        // deleting, so the deletion has a user to remove.
        new UserShareLoader(first, response -> { }).start();
        await("user on the server", () -> server.getUser(ACCOUNT) != null);

        final Boolean[] deleted = new Boolean[1];
        new AccountDeleter(first, success -> deleted[0] = success).start();
        await("deletion", () -> deleted[0] != null);
        assertTrue(deleted[0]);
        assertNull(server.getUser(ACCOUNT));
    }

    @Test
    public void signUpTaskSendsThePurchaseAndKeepsItForARetryWhenRefused() throws Exception {
        final Boolean[] registered = new Boolean[1];
        new SignUpTask(first, "premium_yearly", "purchase-token-1", success -> registered[0] = success).start();
        await("registration", () -> registered[0] != null);

        // The server records the purchase exactly as it was sent, even though it refuses to grant
        // premium for it.
        JsonObject purchase = server.getUser(ACCOUNT).purchases.get(0);
        assertEquals("premium_yearly", purchase.get("productId").getAsString());
        assertEquals("purchase-token-1", purchase.get("purchaseToken").getAsString());
        // The server cannot verify a purchase and never grants premium.
        assertFalse(registered[0]);
        assertFalse(AppPreferences.isPurchaseComplete(first));
        // After the refusal the sku and token stay in preferences and the purchase is not marked
        // complete, so the registration can be sent again.
        assertEquals("premium_yearly", AppPreferences.getPurchaseSku(first));
        assertEquals("purchase-token-1", AppPreferences.getPurchaseToken(first));
    }

    @Test
    public void errorReporterSendsTheMessageAndStackTrace() throws Exception {
        new ErrorReporter(first, "backup failed", new IllegalStateException("disk full")).report();
        await("error report", () -> !server.errors.isEmpty());
        assertEquals("backup failed", server.errors.get(0).get("message").getAsString());
        // The reported stack trace includes the exception's own message, so the server can show
        // the cause and not only the report's text.
        assertTrue(server.errors.get(0).get("stackTrace").getAsString().contains("disk full"));
    }
}
