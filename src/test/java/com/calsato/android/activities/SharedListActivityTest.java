/*
 * Drives SharedListActivity under Robolectric against a local SyncServer that each test gets
 * fresh. setUp starts the server and publishes its URL and the signed-in account as system
 * properties and in AppPreferences; tearDown stops it and clears both properties. The helpers
 * open, click and waitFor all drain the main looper, so work posted by a click or by a server
 * reply has run before a test asserts. One test walks the new-list steps from title to token,
 * save, share and finish, another makes the token request fail, and a third reaches the edit form
 * from MainActivity's drawer and toolbar.
 */
package com.calsato.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.server.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared lists: the new-list steps with a share token from the sync server's replacement, and
 * the edit form as the main screen's toolbar opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedListActivityTest {

    /**
     * Application context used to build intents, create repositories and read or write
     * preferences.
     */
    private Context app;
    /**
     * A new server for every test, started in setUp and stopped in tearDown, so no test sees
     * another's tokens.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SyncServer(0, 10);
        server.start();
        // Set as JVM-wide system properties so code under test in the same process can read them;
        // tearDown clears both so they do not leak into later tests.
        System.setProperty("sync.server.url", server.getUrl());
        System.setProperty("signin.account", "ann@example.com");
        // The account is also stored in AppPreferences; the save test expects this address as the
        // saved list's admin email.
        AppPreferences.setUserEmail(app, "ann@example.com");
        AppPreferences.setUserUuid(app, "uuid-ann");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("sync.server.url");
        System.clearProperty("signin.account");
    }

    /**
     * setup() runs create, start and resume, and the idle afterwards runs whatever those callbacks
     * posted, so the returned screen is settled.
     */
    private static SharedListActivity open(Intent intent) {
        SharedListActivity activity = Robolectric.buildActivity(SharedListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs every task queued on the main looper; results posted from other threads reach the views
     * only after this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click so handlers that post follow-up work have finished before the caller
     * checks the views.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Polls the condition every 10 ms and idles the main looper between tries, because server
     * calls finish on other threads and their results land in the UI only through the looper;
     * gives up after 10 seconds.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked inside the loop, so it fails only when the deadline passes with the
            // condition still false; a condition that is already true returns at once without
            // waiting.
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(10);
            idle();
        }
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Casts to TextView, so it also reads EditText and Button views, which extend it.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With no account, the token request must end in the share_failed toast, the last dialog must
     * be closed, and the token button must still be there for another try.
     */
    @Test
    public void aTokenAskedForWithNoSignedInAccountReportsTheFailure() {
        // Cleared before the screen opens, so the activity never sees an account.
        System.clearProperty("signin.account");
        SharedListActivity activity = open(new Intent(app, SharedListActivity.class));
        // The first press moves on from the opening step; the second, with a title filled in,
        // reaches the token step.
        click(activity, R.id.shared_list_next_button);
        ((EditText) activity.findViewById(R.id.shared_list_title)).setText("Flat");
        click(activity, R.id.shared_list_next_button);

        click(activity, R.id.shared_list_generate_token_layout);
        // String.valueOf turns the null of "no toast yet" into the text "null", so endsWith does
        // not throw while waiting; endsWith allows text before the message.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(activity.getString(R.string.share_failed)));
        // The latest dialog opened during the request must have been dismissed again after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(activity, R.id.shared_list_generate_token_layout));
    }

    /**
     * Four presses of the same button: next, next, save, share; the button's text tells which step
     * is current.
     */
    @Test
    public void newListStepsGetATokenFromTheServerSaveAndShare() {
        SharedListActivity activity = open(new Intent(app, SharedListActivity.class));
        // The create section and the floating button stay hidden until the list has been saved and
        // shared.
        assertFalse(shown(activity, R.id.shared_list_create_section));
        assertFalse(shown(activity, R.id.fab));

        click(activity, R.id.shared_list_next_button);
        // Without a title, pressing next does not reveal the token step.
        assertFalse(shown(activity, R.id.shared_list_generate_token_layout));
        ((EditText) activity.findViewById(R.id.shared_list_title)).setText("Flat");
        click(activity, R.id.shared_list_next_button);
        assertTrue(shown(activity, R.id.shared_list_generate_token_layout));

        click(activity, R.id.shared_list_generate_token_layout);
        // The button turning into action_save marks the moment the server's token has arrived and
        // been shown.
        waitFor(() -> activity.getString(R.string.action_save).equals(text(activity, R.id.shared_list_next_button)));
        String token = text(activity, R.id.token_text);
        assertFalse(token.isEmpty());
        // The shown link ends with the token, and nothing is stored yet: getting a token writes no
        // list.
        assertTrue(text(activity, R.id.url_text).endsWith(token));
        assertEquals(0, new TaskListRepo(app).getAllCount());

        // The third press saves: one list whose title, shared flag, token and admin email come
        // from the form and the signed-in account, and whose first sub-list is shared as well.
        click(activity, R.id.shared_list_next_button);
        List<TaskList> lists = new TaskListRepo(app).getAll();
        assertEquals(1, lists.size());
        TaskList saved = lists.get(0);
        assertEquals("Flat", saved.getTitle());
        assertTrue(saved.isShared());
        assertEquals(token, saved.getShareToken());
        assertEquals("ann@example.com", saved.getAdminEmail());
        SubTaskList sub = new SubTaskListRepo(app).getByParentTaskListId(saved.getTaskListId()).get(0);
        assertTrue(sub.isShared());

        // The fourth press starts a chooser that wraps a send intent; its EXTRA_TEXT must be the
        // saved list's share URL.
        click(activity, R.id.shared_list_next_button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(saved.getShareURL(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shown(activity, R.id.shared_list_create_section));
        assertTrue(shown(activity, R.id.fab));

        // The floating button finishes the screen with the saved list id in task_list_id; the -1
        // default makes a missing extra fail rather than match.
        click(activity, R.id.fab);
        assertTrue(activity.isFinishing());
        assertEquals(saved.getTaskListId(), shadowOf(activity).getResultIntent().getLongExtra("task_list_id", -1));
        assertEquals("a second save updates the list made in step 3", 1, new TaskListRepo(app).getAllCount());
    }

    /**
     * Seeds a shared list with two members and a token, selects it in MainActivity's drawer, and
     * expects a toolbar click to open this form; the form then edits the title and colour and
     * copies the link.
     */
    @Test
    public void mainScreenOpensTheFormThatEditsTitleColourAndCopiesTheLink() {
        // Created through the repositories before MainActivity starts, so its drawer menu can
        // include the list; the admin is the second member added.
        TaskList list = new TaskList("Team", 0xFF3366CC);
        list.setListType(3);
        list.setShared(true);
        list.addSharedUserEmail("ann@example.com");
        list.addSharedUserEmail("bob@example.com");
        list.setAdminEmail("bob@example.com");
        list.setShareToken("tok123");
        new TaskListRepo(app).create(list);
        SubTaskList sub = new SubTaskList(list);
        new SubTaskListRepo(app).create(sub);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten 20 ms sleeps with idles give background loading about 200 ms to fill the drawer;
        // this is a fixed time budget, not a condition.
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(20);
            idle();
        }
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(list.getId(), 0);
        idle();
        main.findViewById(R.id.toolbar).performClick();
        // getNextStartedActivity hands back the intent without running it; open() below starts it
        // with the same extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SharedListActivity.class.getName(), started.getComponent().getClassName());

        // The dark theme of the settings: the screen keeps its own toolbar.
        AppPreferences.setTheme(app, 2);
        // The screen is opened only after the theme preference is set, so it starts under that
        // theme.
        SharedListActivity activity = open(started);
        assertEquals("Team", text(activity, R.id.shared_list_title));
        assertTrue(shown(activity, R.id.shared_list_create_section));
        // A RecyclerView binds rows only during layout, so the list is measured 800 wide and up to
        // 1600 high and laid out by hand before its children are counted.
        RecyclerView members = activity.findViewById(R.id.shared_list_users);
        members.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        members.layout(0, 0, 800, members.getMeasuredHeight());
        // One row per member; only the second row, for the admin, shows the badge.
        assertEquals(2, members.getChildCount());
        assertEquals(View.GONE, members.getChildAt(0).findViewById(R.id.shared_user_admin_badge).getVisibility());
        assertEquals(View.VISIBLE, members.getChildAt(1).findViewById(R.id.shared_user_admin_badge).getVisibility());

        // Clicking the link row puts the list's share URL on the system clipboard as the first
        // item of the primary clip.
        click(activity, R.id.shared_list_link_layout);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(list.getShareURL(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((EditText) activity.findViewById(R.id.shared_list_title)).setText("Team B");
        // The palette opens a DialogFragment tagged FilterColorDialog; the second swatch in its
        // first row is then clicked.
        click(activity, R.id.shared_list_color_palette);
        DialogFragment colors = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FilterColorDialog");
        ViewGroup palette = colors.getDialog().findViewById(R.id.color_picker);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(1).performClick();
        idle();
        // The floating button saves and finishes; is_update marks this as an edit, where the
        // new-list result carried task_list_id.
        click(activity, R.id.fab);

        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_update", false));
        TaskList saved = new TaskListRepo(app).getByTaskListId(list.getTaskListId());
        assertEquals("Team B", saved.getTitle());
        // The expected colour is entry 1 of an integer-array resource, the same position as the
        // swatch clicked; the sub-list must take the same colour.
        int color = activity.getResources().getIntArray(2130903055)[1];
        assertEquals(color, saved.getColor());
        assertEquals(color, new SubTaskListRepo(app).getBySubTaskListId(sub.getSubTaskListId()).getColor());
        // Editing title and colour leaves the share token in place.
        assertNotNull(saved.getShareToken());
    }
}
