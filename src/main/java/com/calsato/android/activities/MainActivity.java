/*
 * Runs the main screen of a task app: a navigation drawer of task lists, a tabbed pager of each
 * list's sub task lists, a quick-add bar and a floating add button. Data comes from three lazily
 * created repositories. A map from drawer menu ids to task list ids ties drawer items to lists,
 * and the selected list is saved in AppPreferences and cached in a field. Startup runs DataLoader,
 * which fills the drawer and restores the selection through selectTaskList; that method rebuilds
 * the pager and recolors the header, and MenuCountLoader then fills each drawer item's
 * completed/total count. Editors and dialogs are started for a result, and onActivityResult
 * applies their changes by request code, while deletes and bulk changes offer undo snackbars.
 */
package com.calsato.android.activities;

import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.strings.MiscStrings;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.R;
import com.calsato.android.ReorderDialog;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.SubTaskListDialog;
import com.calsato.android.dialogs.TaskListDialog;
import com.calsato.android.fragments.SubTaskListFragment;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.NotificationHelper;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;
import com.calsato.android.utils.WidgetPrefs;
import com.calsato.android.views.CustomEditText;

import app.dialogs.SubTaskListPickerDialogFragment;
import app.dialogs.SubTaskSortDialogFragment;
import j3.WAL.aFpDDk;
import app.subtasks.SubTaskListPagerAdapter;
import app.tasks.view.QuickAddParser;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Request codes used with startActivityForResult: 1 new task, 2 edited task, 3 task list dialog, 4
 * developer settings, 5 task list order, 6 settings, 7 new sub task list, 8 edited sub task list,
 * 9 sub task list order. A code that onActivityResult ignores has no effect.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        SubTaskListPickerDialogFragment.SubTaskListPickedListener, SubTaskSortDialogFragment.SortOrderListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Maps each drawer item's menu id (TaskList.getId()) to the task list's own id
     * (getTaskListId()). Null means "rebuild on next read": clearTaskListMenuItems sets it to
     * null, and getTaskListIdMap rebuilds it from the repository.
     */
    private Map<Integer, Long> taskListIdMap = null;
    private AppBarLayout appBarLayout;
    private FloatingActionButton addTaskButton;
    /**
     * Captured in onCreateOptionsMenu; it stays null until the options menu exists, so the menu
     * helpers check it before touching items.
     */
    private Menu optionsMenu;
    private TaskListRepo taskListRepo;
    private TaskRepo taskRepo;
    private SubTaskListRepo subTaskListRepo;
    private FirebaseAnalytics analytics;
    /**
     * Holds whichever rate or delete-confirmation dialog was shown last. onPause dismisses it, and
     * the click listeners dismiss through it.
     */
    private androidx.appcompat.app.AlertDialog rateDialog = null;
    /**
     * The activity itself, kept under a Context type so it can be used inside the anonymous
     * listeners and by the repositories.
     */
    private Context appContext = this;
    private LinearLayout quickAddLayout;
    private CustomEditText quickAddText;
    /**
     * Replaced on every selectTaskList with a fresh adapter for the chosen list, so any fragment
     * or index taken from it belongs only to the current list.
     */
    private SubTaskListPagerAdapter taskPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout tabContainer;
    private ImageButton addSubTaskListButton;
    /**
     * Cache for getSelectedTaskListId. 0 means "not loaded", so the next read goes back to
     * AppPreferences; selectTaskList resets it to 0 right after it saves a new selection.
     */
    private long cachedTaskListId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().requestFeature(android.view.Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        super.onCreate(savedInstanceState);

        //set theme for dark mode before any views are instantiated
        if (AppPreferences.isDarkThemeActive(this)) {
            this.setTheme(R.style.AppTheme_NoActionBar_Dark);
        }

        // With readAgain false, the defaults from the settings XML are written only the first
        // time, and values the user already changed are left as they are.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        System.nanoTime();

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tapping the toolbar opens the editor for the whole selected task list (request 3).
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTaskList(getSelectedTaskListId());
            }
        });

        analytics = FirebaseAnalytics.getInstance(this);

        getNavigationView();

        // Launched from a widget (launched_from == 2) or a list's summary notification (1): save
        // that widget's or notification's sub task list and its parent as the selection before
        // DataLoader restores the selection from preferences. If the sub task list no longer
        // exists, the saved selection is left as it was.
        Bundle extras = getIntent().getExtras();
        int launchedFrom = extras != null ? extras.getInt("launched_from", -1) : -1;
        if (launchedFrom == 2 || launchedFrom == 1) {
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            long subTaskListConfigId = launchedFrom == 1 ? extras.getLong("sub_task_list_id", -1)
                    : WidgetPrefs.getSubListId(appContext, appWidgetId);
            SubTaskList stl = getSubTaskListRepo().getBySubTaskListId(subTaskListConfigId);
            if (stl != null) {
                AppPreferences.setCurrentSubListId(this, subTaskListConfigId);
                long taskListId =stl.getParentTaskListId();
                AppPreferences.setSelectedTaskList(this, getMenuIdForTaskList(taskListId), taskListId);
            }
        }

        // The views are looked up after setContentView. tabLayout must be assigned before
        // getViewPager() runs, because the pager hooks a page-change listener to it.
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        addTaskButton = (FloatingActionButton) findViewById(R.id.action_add_task);
        addTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new task editor gets the visible tab's sub task list id, or -1 when no
                // fragment exists, and reports back under request 1.
                Intent intent = new Intent(appContext, NewTaskActivity.class);
                intent.putExtra("sub_task_list_id", getSelectedSubTaskListId());
                startActivityForResult(intent, 1);
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's navigation button to the drawer, and syncState shows the
        // button state that matches the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        FrameLayout bottomSheetLayout = (FrameLayout) findViewById(R.id.bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        quickAddLayout = (LinearLayout) findViewById(R.id.quick_add_layout);
        quickAddText = (CustomEditText) findViewById(R.id.quick_add_text);
        // The IME "send" action and the quick add icon both run quickAddTask. Other editor actions
        // return false, so the system handles them.
        quickAddText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                //send pressed
                if (i == EditorInfo.IME_ACTION_SEND) {
                    quickAddTask();
                    return true;
                }
                return false;
            }
        });
        ImageView quickAddButton = (ImageView) findViewById(R.id.quick_add);
        quickAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAddTask();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabContainer = (LinearLayout) findViewById(R.id.tab);
        getViewPager();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab recolors the header to that sub task list's colors, saves it as
                // the current sub list, and syncs the hide-completed checkmark. Reselecting the
                // same tab opens its editor instead.
                SubTaskList stl = getSelectedSubTaskList();
                if (stl != null) {
                    animateThemeColors(stl.getColor(), stl.getColorDark());
                    AppPreferences.setCurrentSubListId(appContext, stl.getSubTaskListId());

                    updateHideCompletedMenu(stl);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // no op
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                editSubTaskList(getSelectedTaskListId(), getSelectedSubTaskListId());
            }
        });

        addSubTaskListButton = (ImageButton) findViewById(R.id.add_sub_task_list);
        addSubTaskListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating a sub task list goes through SubTaskListDialog under request 7;
                // onActivityResult then adds and selects its tab.
                analytics.logEvent("new_sub_task_list", null);
                Intent intent = new Intent(appContext, SubTaskListDialog.class);
                intent.putExtra("task_list_id", getSelectedTaskListId());
                startActivityForResult(intent, 7);
            }
        });

        // The last saved version code picks one-time actions: a stored code of 5 to 33 shows the
        // what's-new dialog, and any code below 35 passes through the upgrade-notified check. The
        // code is then replaced with the installed versionCode.
        int lastVersion = AppPreferences.getLastVersionCode(this);
        if (lastVersion >= 5 && lastVersion <= 33) {
            showWhatsNewDialog();
        }
        if (lastVersion < 35) {
            if (AppPreferences.isUpgradeNotified(this)) {
                AppPreferences.setUpgradeNotified(this, "1");
            }
        }
        AppPreferences.setAppLaunches(this, AppPreferences.getAppLaunches(this) + 1);

        // A failed package lookup is swallowed, so the stored version code stays as it was and
        // startup goes on.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            AppPreferences.setLastVersionCode(this, pInfo.versionCode);
        } catch (Exception ex) {
            // don't let this fail hard...
        }

        createNotificationChannel();

        // DataLoader fills the drawer and restores the selection asynchronously.
        // showNoTaskListHelp runs right away on the saved selection id, without waiting for the
        // loader.
        new DataLoader().execute();

        showNoTaskListHelp();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Dismissing here keeps a rate or delete dialog held in rateDialog from staying open over
        // a paused activity.
        super.onPause();
        if (rateDialog != null) {
            rateDialog.dismiss();
        }
    }

    /**
     * Lazily binds the drawer view the first time it is needed. setItemIconTintList(null) keeps
     * each list icon in its own color filter instead of the menu's tint.
     */
    private NavigationView getNavigationView() {
        if (navigationView == null) {
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setItemIconTintList(null);
        }
        return navigationView;
    }

    /**
     * An empty title sets an error icon on the field and creates nothing. A non-empty title
     * creates the task, inserts it in the visible tab through onTaskAdded, and clears both the
     * text and the error icon.
     */
    private void quickAddTask() {
        String title = quickAddText.getText().toString();
        if (!title.isEmpty()) {
            // The task goes into the sub task list of the visible tab, or -1 when there is no
            // current fragment. A day written as "@today", "@tomorrow" or "@monday" becomes its
            // due date and leaves the title.
            QuickAddParser parser = new QuickAddParser(this, title);
            Task task = new Task(getSelectedSubTaskListId(), parser.getTitle(), "");
            // When the parser found a date, it becomes the task's reminder, and the due date is
            // switched on with it.
            if (parser.getReminderDate() != null) {
                task.setReminder(parser.getReminderDate());
                task.setDueDateEnabled(true);
            }
            getTaskRepo().create(task, false, true);
            onTaskAdded(task);
            quickAddText.setText("");
            quickAddText.setError("", null);
        } else {
            Drawable icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_error_red_24dp);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            quickAddText.setError("", icon);
        }
    }

    /**
     * Unlike onCreate, the activity here already has its lists loaded. So the launching widget's
     * or notification's list is selected directly, and its drawer item is checked, instead of only
     * being saved to preferences.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        int launchedFrom = extras != null ? extras.getInt("launched_from", -1) : -1;
        if (launchedFrom == 2 || launchedFrom == 1) {
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            long subTaskListConfigId = launchedFrom == 1 ? extras.getLong("sub_task_list_id", -1)
                    : WidgetPrefs.getSubListId(this, appWidgetId);
            SubTaskList stl = getSubTaskListRepo().getBySubTaskListId(subTaskListConfigId);
            if (stl != null) {
                long taskListId = stl.getParentTaskListId();
                selectTaskList(taskListId);
                int position = getMenuPositionForTaskList(taskListId);
                if (position >= 0) {
                    getNavigationView().getMenu().getItem(position).setChecked(true);
                }
            }
        }

        // Replaces the stored intent, so later getIntent() calls see this launch and not the one
        // that first created the activity.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh current fragment
        SubTaskListFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.refresh();
        }

        logEvent("screen_view", getClass().getSimpleName());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Each request code is handled only on RESULT_OK. A cancelled result changes nothing.
        if (requestCode == 1) {
            // new task given back
            if (resultCode == RESULT_OK) {
                // The new task is read back from the repository by its id. A missing id reads -1,
                // and onTaskAdded ignores the null it may give.
                int taskId = intent.getIntExtra("task_id", -1);
                final Task task = getTaskRepo().getById(taskId);
                onTaskAdded(task);
            }
        } else if (requestCode == 2) {
            // edited task given back
            if (resultCode == RESULT_OK) {
                analytics.logEvent("task_updated", null);
                int taskId = intent.getIntExtra("task_id", -1);
                long subTaskListId = intent.getLongExtra("sub_task_list_id", -1);
                boolean deleted = intent.getBooleanExtra("task_deleted", false);
                boolean moved = intent.getBooleanExtra("task_moved", false);

                final Task task = getTaskRepo().getById(taskId);
                final SubTaskList parent = getSubTaskListRepo().getBySubTaskListId(subTaskListId);

                // Deleted: the task's row index is taken before removal so undo can put it back
                // there, and -1 (not shown) becomes 0. The task row is then deleted here with its
                // alarms and notifications, behind an undo snackbar.
                if (deleted) {
                    int position = getCurrentFragment().indexOfTask(taskId);
                    if (position < 0) {
                        position = 0;
                    }

                    getCurrentFragment().removeTask(taskId);

                    if (task != null) {
                        AlarmScheduler.cancelTaskAlarms(this, task);
                        NotificationHelper.cancelTask(this, task, getTaskRepo());
                        getTaskRepo().delete(task, false);
                        showUndoDeleteTaskSnackbar(task, position);
                    }
                } else if (moved) {
                    // refresh menu when changing lists and completed
                    new MenuCountLoader().execute();
                    showReminderForTaskId(taskId);
                } else {
                    getCurrentFragment().updateTaskCompletion(taskId, false);
                    showReminderForTaskId(taskId);
                    if (task != null && task.isComplete() && parent != null && parent.getHideCompleted()) {
                        getCurrentFragment().removeTask(taskId);
                    }
                }

                if (task != null && subTaskListId >= 0) {
                    refreshTaskListForTask(task, false);
                    refreshTabBadge();
                }

                if (parent != null) {

                    // handle task moving fragments
                    if (parent.getParentTaskListId() != getSelectedTaskListId() && getSelectedTaskListId() != 491702400000L) {
                        selectTaskList(parent.getParentTaskListId());
                        getNavigationView().getMenu()
                                .getItem(getMenuPositionForTaskList(parent.getParentTaskListId()))
                                .setChecked(true);
                    }

                    // handle task moving tabs within a fragment
                    if (subTaskListId != getSelectedSubTaskListId() && getSelectedSubTaskListId() != 491702400000L) {
                        selectSubTaskList(parent);
                    }
                }
            }
        } else if (requestCode == 3) {
            // new or edited task list given back
            if (resultCode == RESULT_OK) {
                long taskListId = intent.getLongExtra("task_list_id", -1);
                // is_update defaults to true, so a result without it is treated as an edit. A
                // negative task_list_id skips everything.
                boolean updated = intent.getBooleanExtra("is_update", true);
                if (taskListId >= 0) {
                    if (intent.getBooleanExtra("task_list_deleted", false)) {
                        // Deleted in the dialog: the list goes with its sub task lists and their
                        // tasks, and the selection falls back as after "delete list".
                        TaskList taskList = getTaskListRepo().getByTaskListId(taskListId);
                        for (SubTaskList stl : getSubTaskListRepo().getByParentTaskListId(taskListId)) {
                            for (Task task : getTaskRepo().getAllWithReminder(stl.getSubTaskListId())) {
                                AlarmScheduler.cancelTaskAlarms(appContext, task);
                            }
                            getTaskRepo().deleteBulk(getTaskRepo().getAllBySubTaskListId(stl.getSubTaskListId()), false);
                            getSubTaskListRepo().delete(stl, false);
                        }
                        getTaskListRepo().delete(taskList, false);
                        removeMenuItem(taskList.getId());
                        getTaskListIdMap().remove(taskList.getId());
                        restoreSelectedTaskList();
                    } else if (updated) {
                        // Edit: the title, colors and drawer entry (including its icon tint) are
                        // refreshed in place, and the pager's fragments reload.
                        TaskList taskList = getTaskListRepo().getByTaskListId(taskListId);
                        setActionBarTitle(taskList.getTitle());
                        animateThemeColors(taskList.getColor(), taskList.getColorDark());

                        List<Long> idList = new ArrayList<>();
                        idList.add(taskListId);
                        refreshTaskListMenuItems(idList, true);
                        getPagerAdapter().refreshFragments();

                        analytics.logEvent("task_list_updated", null);
                    } else {
                        // New list: the drawer item and map entry come first, then a first sub
                        // task list is created, so selectTaskList builds a pager with a tab.
                        addTaskListById(taskListId, true);
                        createSubTaskListFor(taskListId);
                        selectTaskList(taskListId);

                        analytics.logEvent("new_task_list", null);

                        logEvent("task_list_count", getTaskListRepo().getAllCount());
                    }
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                //refresh all lists, info provided may have changed
                new DataLoader().execute();
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                new DataLoader().execute();
            }
        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                new DataLoader().execute();
            }
        } else if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                new DataLoader().execute();
            }
        } else if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                long subTaskListId = intent.getLongExtra("sub_task_list_id", -1);
                addSubTaskListTab(getSubTaskListRepo().getBySubTaskListId(subTaskListId));
            }
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                // A true value in this extra means the sub task list was deleted in its editor.
                // The method returns right after deleteTaskList, so nothing tries to retitle a
                // removed tab.
                if (intent.getBooleanExtra(aFpDDk.JswNnLgID, false)) {
                    // Deleted in the dialog: the same as "delete list" for the tab.
                    deleteTaskList();
                    return;
                }
                long subTaskListId = intent.getLongExtra("sub_task_list_id", -1);
                SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);

                // update title
                getPagerAdapter().replaceAt(getViewPager().getCurrentItem(), subTaskList);

                refreshTabBadge();
            }
        }
    }

    /**
     * Does nothing when the task is null or no fragment is visible. The insert position comes from
     * the repository's sorted order for the visible tab's list, so the new row sits where a full
     * reload would put it.
     */
    private void onTaskAdded(Task task) {
        if (task != null) {
            final SubTaskListFragment fragment = getCurrentFragment();
            if (fragment != null) {
                long subTaskListId = task.getSubTaskListId();

                boolean sort = AppPreferences.isSortCompleted(this);
                int position = Utils.indexOfTaskId(getTaskRepo().getAllTasksSorted(getSubTaskListRepo()
                        .getBySubTaskListId(fragment.getSubTaskListId()), sort, null), task.getId());

                fragment.addTaskAt(task, position);
                refreshTaskListForTask(task, false);
                refreshTabBadge();

                // handle task moving to a different sub task list
                if (subTaskListId != getSelectedSubTaskListId()) {

                    SubTaskList parent = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
                    selectSubTaskList(parent);
                    getNavigationView().getMenu()
                            .getItem(getMenuPositionForTaskList(parent.getParentTaskListId()))
                            .setChecked(true);
                }

                // only show swipe/drag tip after first task created
                showSwipeHelp();
                showReorderHelp();
                showRateDialog();
                showReminderForTaskId(task.getId());
                analytics.logEvent("new_task_added", null);

                logEvent("total_task_count", getTaskRepo().getAllCount());

                logEvent("task_count", getTaskRepo().getCountBySubTaskListId(subTaskListId));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is shut does the activity's
        // default back handling run.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The developer settings item is always hidden here, so its menu case is reachable only if
        // something else makes it visible.
        if (menu != null) {
            MenuItem devMenuItem = menu.findItem(R.id.developer_settings);
            devMenuItem.setVisible(false);
        }

        // hide menu items if no active list
        updateMenuVisibility(getSelectedTaskListId());
        updateHideCompletedMenu((SubTaskList) null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_edit_task_list:
                editSubTaskList(getSelectedTaskListId(), getSelectedSubTaskListId());
                break;
            case R.id.action_duplicate_task_list:
                analytics.logEvent("duplicate_list", null);
                duplicateSubTaskList(getSelectedSubTaskListId());
                break;
            case R.id.action_share_task_list:
                shareTaskList(getSelectedSubTaskListId());
                break;
            case R.id.action_sort_task_list:
                SubTaskSortDialogFragment.newInstance(getSelectedSubTaskListId()).show(getSupportFragmentManager(), "sort");
                break;
            case R.id.action_uncheck_completed:
                uncheckCompletedTasks(getSelectedSubTaskListId());
                break;
            case R.id.action_clear_completed:
                clearCompletedTasks(getSelectedSubTaskListId());
                break;
            case R.id.action_hide_completed:
                toggleHideCompleted(getSelectedSubTaskListId(), item);
                break;
            // With the delete-confirmation preference on, the delete waits for the dialog's OK;
            // otherwise it runs at once.
            case R.id.action_delete_task_list:
                if (AppPreferences.isDeleteConfirmation(appContext)) {
                    showDeleteDialog();
                } else {
                    deleteTaskList();
                }
                break;
            case R.id.developer_settings:
                analytics.logEvent("menu_developer", null);
                Intent intent = new Intent(this, DeveloperActivity.class);
                intent.putExtra("sub_task_list_id", getSelectedSubTaskListId());
                startActivityForResult(intent, 4);
                break;
            case R.id.action_reorder_sub_task_lists:
                analytics.logEvent("reorder_sub_task_lists", null);
                Intent reorderIntent = new Intent(appContext, ReorderDialog.class);
                // Reordering needs a selected task list; with none found, the item does nothing.
                TaskList taskList = getSelectedTaskList();
                if (taskList != null) {
                    reorderIntent.putExtra("task_list_id", taskList.getTaskListId());
                    startActivityForResult(reorderIntent, 9);
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The drawer closes for every item, including the ones that open another screen.
        drawerLayout.closeDrawer(GravityCompat.START, true);


        switch (id) {
            case R.id.nav_new_task_list:
                analytics.logEvent("new_task_list", null);
                startActivityForResult(new Intent(appContext, TaskListDialog.class), 3);
                break;
            case R.id.nav_task_list_order:
                analytics.logEvent("task_list_config", null);
                startActivityForResult(new Intent(appContext, ReorderDialog.class), 5);
                break;
            case R.id.nav_settings:
                analytics.logEvent("settings", null);
                startActivityForResult(new Intent(this, SettingsActivity.class), 6);
                break;
            case R.id.nav_donate:
                analytics.logEvent("donate", null);
                startActivity(new Intent(this, SubscriptionActivity.class));
                break;
            case R.id.nav_feedback:
                analytics.logEvent("feedback", null);
                showFeedbackDialog();
                break;
            // Any other item is a task list entry, whose menu id maps to a task list id through
            // taskListIdMap. An unmapped id gives -1.
            default:
                analytics.logEvent("change_task_list", null);
                System.nanoTime();
                selectTaskList(getTaskListIdForMenuId(id));
                item.setChecked(true);
        }

        return true;
    }

    private void showUndoDeleteTaskSnackbar(final Task task, final int position) {
        // Every undo snackbar lasts 5000 ms and sets its text view to white. The undo action
        // re-applies the saved objects, so these captured lists and tasks must keep their ids and
        // values.
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.main_layout), getString(R.string.alert_task_deleted), 5000)
                .setAction(getString(R.string.alert_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.logEvent("undo_delete_task", null);
                        restoreTask(task, position);
                        refreshTabBadge();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }

    private void showUndoClearCompletedSnackbar(final List<Task> tasks, final List<Integer> positions) {
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.main_layout), getString(R.string.alert_tasks_deleted), 5000)
                .setAction(getString(R.string.alert_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.logEvent("undo_clear_completed", null);
                        // tasks and positions are paired by index, as clearCompletedTasks built
                        // them; each task returns to the row index it had before the clear.
                        for (int i = 0; i < tasks.size(); i++) {
                            Task task = tasks.get(i);
                            int position = positions.get(i);
                            restoreTask(task, position);
                        }

                        refreshTabBadge();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }

    private void showUndoUncheckSnackbar(final List<Task> tasks) {
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.main_layout), getString(R.string.alert_uncheck_completed), 5000)
                .setAction(getString(R.string.alert_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.logEvent("undo_uncheck_completed", null);

                        // Undo marks each task complete again, then gathers the distinct sub task
                        // list ids and from them the distinct parent task list ids, so each drawer
                        // count refreshes once.
                        List<Long> parentIds = new ArrayList<>();
                        List<Long> grandParentIds = new ArrayList<>();
                        for (Task task : tasks) {
                            markTaskCompleted(task);
                            if (!parentIds.contains(task.getSubTaskListId())) {
                                parentIds.add(task.getSubTaskListId());
                            }
                        }
                        for (long parentId : parentIds) {
                            SubTaskList stl = getSubTaskListRepo().getBySubTaskListId(parentId);
                            if (!grandParentIds.contains(stl.getParentTaskListId())) {
                                grandParentIds.add(stl.getParentTaskListId());
                            }
                        }

                        refreshTaskListMenuItems(grandParentIds, false);
                        refreshTabBadge();
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }

    private void showUndoDeleteTaskListSnackbar(final TaskList taskList, final SubTaskList subTaskList, final List<Task> tasks) {
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.main_layout), getString(R.string.alert_tasklist_deleted), 5000)
                .setAction(getString(R.string.alert_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.logEvent("undo_delete_tasklist", null);
                        // A null task list means only one sub task list was deleted and its parent
                        // stayed, so only that sub task list and its tasks are restored.
                        if (taskList == null) {
                            restoreSubTaskList(subTaskList, tasks);
                        } else {
                            restoreTaskList(taskList, subTaskList, tasks);
                        }
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }

    /**
     * Restores the row, refreshes its parent's drawer entry with icons, and reschedules its
     * reminder. A position of -1 skips inserting into the visible fragment, for callers whose
     * pager reloads anyway.
     */
    private void restoreTask(final Task task, final int position) {
        analytics.logEvent("restore_task_from_list", null);
        getTaskRepo().restore(task);
        refreshTaskListForTask(task, true);
        AlarmScheduler.scheduleTaskReminder(appContext, task, false);
        if (position >= 0) {
            getCurrentFragment().addTaskAt(task, position);
        }
    }

    /**
     * Saves the completed state, then clears the task's alarms and notification, and updates only
     * the row in the visible fragment.
     */
    private void markTaskCompleted(Task task) {
        task.setCompleted(true);
        getTaskRepo().update(task, true);
        AlarmScheduler.cancelTaskAlarms(appContext, task);
        NotificationHelper.cancelTask(appContext, task, getTaskRepo());
        // manually update list
        getCurrentFragment().updateTaskCompletion(task.getId(), false);
    }

    /**
     * Order: the task list and sub task list rows first, then the tasks are restored, then the
     * drawer is rebuilt and counted, and last the list is selected so the new pager loads its tasks.
     */
    private void restoreTaskList(final TaskList taskList, final SubTaskList subTaskList, final List<Task> tasks) {
        if (taskList != null) {
            getTaskListRepo().restore(taskList);
        }
        if (subTaskList != null) {
            getSubTaskListRepo().restore(subTaskList);
        }
        for (Task task : tasks) {
            restoreTask(task, -1);
        }

        // restore menu item, tabs, and list
        updateTaskListMenu(taskList, false);
        reloadTaskLists();

        // restore task list selection
        getNavigationView().setCheckedItem(taskList.getId());

        selectTaskList(taskList.getTaskListId());

        refreshTabBadge();
    }

    /**
     * The sub task list row goes back before its tasks. selectSubTaskList then reselects its
     * parent, which rebuilds the tabs, and switches to the restored tab.
     */
    private void restoreSubTaskList(final SubTaskList subTaskList, final List<Task> tasks) {
        if (subTaskList != null) {
            getSubTaskListRepo().restore(subTaskList);
        }

        // restore menu item, tabs, and list
        for (Task task : tasks) {
            restoreTask(task, -1);
        }

        selectSubTaskList(subTaskList);

        refreshTabBadge();
    }

    /**
     * Adds one task list to the drawer group with a colored icon and a menu_count action view. Its
     * count is filled synchronously, so the caller must have put the list in taskListIdMap first.
     */
    private void addTaskListToMenu(TaskList taskList) {
        int menuId = taskList.getId();
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_list_black_24dp);
        // mutate() gives this item its own drawable state, so the color filter does not tint other
        // items that load the same icon.
        icon.mutate().setColorFilter(taskList.getColor(), PorterDuff.Mode.SRC_ATOP);
        Menu menu = getNavigationView().getMenu();
        menu.add(R.id.group_task_list, menuId, Menu.NONE, taskList.getTitle())
                .setIcon(icon)
                .setCheckable(true)
                .setActionView(R.layout.menu_count);

        updateMenuItemCount(menu, menuId);
    }

    /**
     * Adds every list in priority order but leaves the count views empty; MenuCountLoader fills
     * them afterwards.
     */
    private void addTaskListsToMenu() {
        List<TaskList> taskLists = getTaskListRepo().getAllByPriority();
        Menu menu = getNavigationView().getMenu();
        for (TaskList taskList : taskLists) {
            int menuId = taskList.getId();

            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_list_black_24dp);
            icon.mutate().setColorFilter(taskList.getColor(), PorterDuff.Mode.SRC_ATOP);
            menu.add(R.id.group_task_list, menuId, Menu.NONE, taskList.getTitle())
                    .setIcon(icon)
                    .setCheckable(true)
                    .setActionView(R.layout.menu_count);
        }
    }

    private void removeMenuItem(int menuId) {
        getNavigationView().getMenu().removeItem(menuId);
    }

    private void addTaskListById(long taskListId, boolean showHelpIfNeeded) {
        TaskList taskList = getTaskListRepo().getByTaskListId(taskListId);
        updateTaskListMenu(taskList, showHelpIfNeeded);
    }

    /**
     * When showHelpIfNeeded is true, the list is added to both taskListIdMap and the drawer. When
     * false, the caller rebuilds those itself. Either way the item is checked and the no-list tip
     * is considered.
     */
    private void updateTaskListMenu(TaskList taskList, boolean showHelpIfNeeded) {
        if (showHelpIfNeeded) {
            getTaskListIdMap().put(taskList.getId(), taskList.getTaskListId());
            addTaskListToMenu(taskList);
        }

        getNavigationView().setCheckedItem(taskList.getId());

        showNoTaskListHelp();
    }

    /**
     * Creates a sub task list built from the task list, so a newly created task list has one tab.
     */
    private void createSubTaskListFor(long taskListId) {
        TaskList taskList = getTaskListRepo().getByTaskListId(taskListId);
        SubTaskList stl = new SubTaskList(taskList);
        getSubTaskListRepo().create(stl);
    }

    /**
     * Selecting the new tab fires onTabSelected, which recolors the header and saves it as the
     * current sub list.
     */
    private void addSubTaskListTab(SubTaskList subTaskList) {
        getPagerAdapter().add(subTaskList);
        int index = getPagerAdapter().indexOf(subTaskList);
        tabLayout.getTabAt(index).select();
    }

    /**
     * Prefers the drawer item saved in preferences while it is still in the map. Otherwise it
     * checks the item at menu position 0 and uses its mapped id, or -1 when it has none. With no
     * lists at all it passes -1, which hides the quick add bar and the add sub list button.
     */
    private void restoreSelectedTaskList() {
        long taskListId;
        if (getTaskListIdMap().size() > 0) {
            int menuId = AppPreferences.getSelectedTaskListMenuId(this);
            if (getTaskListIdMap().containsKey(menuId)) {
                taskListId = getTaskListIdForMenuId(menuId);
                getNavigationView().getMenu()
                        .getItem(getMenuPositionForTaskList(taskListId))
                        .setChecked(true);
            } else {
                MenuItem menuItem = getNavigationView().getMenu().getItem(0);
                menuItem.setChecked(true);
                taskListId = getTaskListIdForMenuId(menuItem.getItemId());
            }
        } else {
            taskListId = -1L;
        }
        selectTaskList(taskListId);
    }

    /**
     * The task's sub task list is looked up to find its parent task list. A null task or a missing
     * sub task list leaves the drawer as it is.
     */
    private void refreshTaskListForTask(Task task, boolean updateIcons) {
        if (task == null) {
            return;
        }
        List<Long> parentIds = new ArrayList<>();
        SubTaskList stl = getSubTaskListRepo().getBySubTaskListId(task.getSubTaskListId());
        if (stl != null) {
            parentIds.add(stl.getParentTaskListId());
            refreshTaskListMenuItems(parentIds, updateIcons);
        }
    }

    /**
     * Appends the all-tasks id to the caller's list when that list is shown, so its total also
     * updates. Each id then looks up its list, and the menu positions are scanned for the item
     * with the matching menu id. Only the first map-size positions are scanned.
     */
    private void refreshTaskListMenuItems(List<Long> parentIds, boolean updateIcons) {
        // add task list to update menu counts if "All Tasks" list enabled
        if (AppPreferences.isShowAllTasksList(this) && !parentIds.contains(491702400000L)) {
            parentIds.add(491702400000L);
        }

        for (long taskListId : parentIds) {
            TaskList taskList = getTaskListRepo().getByTaskListId(taskListId);
            if (taskList != null) {
                Menu menu = getNavigationView().getMenu();
                for (int i = 0; i < getTaskListIdMap().size(); i++) {
                    if (i >= menu.size()) {
                        continue;
                    }

                    MenuItem menuItem = menu.getItem(i);
                    if (menuItem.getItemId() == taskList.getId()) {
                        menuItem.setTitle(taskList.getTitle());

                        // update icon if needed
                        if (updateIcons) {
                            // SRC_IN here, versus SRC_ATOP when items are created, recolors the
                            // existing icon to the list's new color.
                            Drawable icon = menu.getItem(i).getIcon();
                            icon.setColorFilter(taskList.getColor(), PorterDuff.Mode.SRC_IN);
                        }

                        updateMenuItemCount(menu, taskList.getId());
                        break;
                    }
                }
            }
        }
    }

    private void setActionBarTitle(String title) {
        setTitle(title);
    }

    /**
     * Paints one color across every header surface (action bar, app bar, quick add bar, tab strip
     * and drawer header), so the animation frames stay in step.
     */
    private void setHeaderColor(int color) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

        appBarLayout.setBackgroundColor(color);
        quickAddLayout.setBackgroundColor(color);
        tabContainer.setBackgroundColor(color);

        // navigation drawer header
        if (getNavigationView().getHeaderCount() > 0) {
            View v = getNavigationView().getHeaderView(0);
            v.setBackgroundColor(color);
        }
    }

    private void setStatusBarColor(int color) {
        // update status bar color
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    // Theme colors animation
    private void animateThemeColors(int newColor, int newColorDark) {
        // Animates from the app bar's current color. The cast needs its background to be a
        // ColorDrawable, which setBackgroundColor in setHeaderColor installs. Both animations take
        // 1000 ms, and ArgbEvaluator blends each channel, so the header passes through
        // intermediate colors rather than jumping.
        int currentColor = ((ColorDrawable) appBarLayout.getBackground()).getColor();
        ValueAnimator colorAnimation = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                currentColor,
                newColor);
        colorAnimation.setDuration(1000L);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (Integer) animator.getAnimatedValue();
                setHeaderColor(color);
            }

        });
        colorAnimation.start();

        // update status bar color
        if (Build.VERSION.SDK_INT >= 21) {
            // The status bar animates separately from the window's current status color to the
            // dark variant, only on API 21+, where setStatusBarColor exists.
            int currentColorDark = getWindow().getStatusBarColor();
            ValueAnimator colorAnimationDark = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    currentColorDark,
                    newColorDark);
            colorAnimationDark.setDuration(1000L);
            colorAnimationDark.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int color = (Integer) animator.getAnimatedValue();
                    setStatusBarColor(color);
                }

            });
            colorAnimationDark.start();
        }
    }

    private void updateFabVisibility() {
        // The button is shown only when getAllButFiltered() returns at least one sub task list.
        List<SubTaskList> subTaskList = getSubTaskListRepo().getAllButFiltered();
        if (subTaskList.size() > 0) {
            // Checking the current visibility first keeps the open or close animation from
            // replaying when the button is already in that state.
            if (addTaskButton.getVisibility() != View.VISIBLE) {
                Animation fab_open = AnimationUtils.loadAnimation(this, R.anim.fab_open);
                addTaskButton.setVisibility(View.VISIBLE);
                addTaskButton.startAnimation(fab_open);
                addTaskButton.bringToFront();
                addTaskButton.setClickable(true);
            }
        } else {
            if (addTaskButton.getVisibility() != View.GONE) {
                Animation fab_close = AnimationUtils.loadAnimation(this, R.anim.fab_close);
                addTaskButton.startAnimation(fab_close);
                addTaskButton.setVisibility(View.GONE);
                addTaskButton.setClickable(false);
            }
        }
    }

    /**
     * The list actions need at least one mapped task list, and the search view is set up each time
     * they are enabled. Delete, duplicate and reorder of sub lists are also hidden on the
     * all-tasks id. The drawer's order item needs two or more lists, since one list cannot be
     * reordered.
     */
    private void updateMenuVisibility(long taskListId) {
        if (optionsMenu != null) {
            // hide menu items if no active list
            boolean enabled = getTaskListIdMap().size() > 0;
            optionsMenu.findItem(R.id.action_edit_task_list).setVisible(enabled);
            optionsMenu.findItem(R.id.action_sort_task_list).setVisible(enabled);
            optionsMenu.findItem(R.id.action_share_task_list).setVisible(enabled);
            optionsMenu.findItem(R.id.action_uncheck_completed).setVisible(enabled);
            optionsMenu.findItem(R.id.action_clear_completed).setVisible(enabled);
            optionsMenu.findItem(R.id.action_hide_completed).setVisible(enabled);
            optionsMenu.findItem(R.id.action_search).setVisible(enabled);
            if (enabled) {
                setupSearchView();
            }

            // disable list menu items if no active list or on all tasks list
            enabled = enabled && taskListId != 491702400000L;
            optionsMenu.findItem(R.id.action_delete_task_list).setVisible(enabled);
            optionsMenu.findItem(R.id.action_duplicate_task_list).setVisible(enabled);
            optionsMenu.findItem(R.id.action_reorder_sub_task_lists).setVisible(enabled);
        }

        Menu navMenu = getNavigationView().getMenu();
        boolean enabled = getTaskListIdMap().size() > 1;
        navMenu.findItem(R.id.nav_task_list_order).setVisible(enabled);
    }

    /**
     * Filters the visible fragment as the query text changes. Closing search reruns DataLoader,
     * which rebuilds the drawer and reselects the list, so the unfiltered tasks come back.
     */
    private void setupSearchView() {
        // setup search bar
        if (optionsMenu != null) {
            SearchView searchView = (SearchView) optionsMenu.findItem(R.id.action_search).getActionView();
            if (searchView != null) {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

                // animate search bar open/close
                LinearLayout searchBar = (LinearLayout) searchView.findViewById(R.id.search_bar);
                LayoutTransition transition = new LayoutTransition();
                searchBar.setLayoutTransition(transition);
                searchView.setSearchableInfo(
                        searchManager.getSearchableInfo(getComponentName()));
                searchView.setOnQueryTextListener(
                        new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextChange(String s) {
                                SubTaskListFragment tlf = getCurrentFragment();
                                if (tlf != null) {
                                    tlf.filterTasks(s);
                                }
                                return false;
                            }

                            @Override
                            public boolean onQueryTextSubmit(String s) {
                                return false;
                            }
                        });

                // refresh list when search closed
                optionsMenu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Do something when collapsed
                        new DataLoader().execute();
                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Do something when expanded
                        analytics.logEvent("search", null);
                        return true;  // Return true to expand action view
                    }
                });
            }
        }
    }

    /**
     * Reverse lookup by linear scan of the map: for a map {7→42}, task list 42 gives 7, and an
     * unknown id gives -1.
     */
    private int getMenuIdForTaskList(long taskListId) {
        for (int menuId : getTaskListIdMap().keySet()) {
            if (getTaskListIdForMenuId(menuId) == taskListId) {
                return menuId;
            }
        }
        return -1;
    }

    /**
     * Turns a task list id into its index in the drawer menu, which counts every item in order. -1
     * means no item matched, including when the task list has no menu id.
     */
    private int getMenuPositionForTaskList(long taskListId) {
        int menuId = getMenuIdForTaskList(taskListId);
        Menu menu = getNavigationView().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == menuId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Id -1 or the quick-add preference turned off hides the bar and puts the button back at its
     * base. Otherwise the bar fades in and the button is lifted by quick_add_height so it sits
     * above the bar.
     */
    private void updateQuickAddVisibility(long taskListId) {
        if (taskListId == -1 || !AppPreferences.isShowQuickAdd(this)) {
            if (quickAddLayout.getVisibility() != View.GONE) {
                quickAddLayout.setVisibility(View.GONE);
            }
            addTaskButton.setTranslationY(0);
        } else {
            if (quickAddLayout.getVisibility() != View.VISIBLE) {
                quickAddLayout.setVisibility(View.VISIBLE);
                quickAddLayout.setAlpha(0.0f);
                quickAddLayout.animate().alpha(1.0f);
            }
            addTaskButton.setTranslationY(-getResources().getDimension(R.dimen.quick_add_height));
        }
    }

    private void updateAddSubTaskListButton(long taskListId) {
        // No sub lists can be added when nothing is selected or when the all-tasks id is selected.
        if (taskListId == -1 || taskListId == 491702400000L) {
            addSubTaskListButton.setVisibility(View.GONE);
        } else {
            addSubTaskListButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the parent first, which rebuilds the pager, then selects the tab. A position of 0 or
     * less (first tab or not found) makes no select call and leaves the pager on the page the new
     * adapter shows.
     */
    private void selectSubTaskList(SubTaskList subTaskList) {
        selectTaskList(subTaskList.getParentTaskListId());

        // select correct tab
        int pos = getPagerAdapter().indexOfSubTaskListId(subTaskList.getSubTaskListId());
        if (pos > 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(pos);
            if (tab != null) {
                tab.select();
            }
        }
    }

    private void selectTaskList(long taskListId) {
        System.nanoTime();

        TaskList taskList = getTaskListRepo().getByTaskListId(taskListId);

        // A found list gets a fresh pager; setupPagerAdapter(…, true) always builds a new adapter.
        // With no list, the old adapter is emptied and rebound, so no stale tabs remain.
        if (taskList != null) {
            setTitle(taskList.getTitle());
            animateThemeColors(taskList.getColor(), taskList.getColorDark());
            taskPagerAdapter = setupPagerAdapter(taskListId, true);
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            setTitle(getString(R.string.app_name));
            animateThemeColors(ContextCompat.getColor(this, R.color.colorPrimary),
                    ContextCompat.getColor(this, R.color.colorPrimaryDark));

            // clear pager fragments and tabs when there are no tasks lists
            if (taskPagerAdapter != null) {
                taskPagerAdapter.clearAll();
                getViewPager().setAdapter(taskPagerAdapter);
                tabLayout.setupWithViewPager(getViewPager());
            }

            tabContainer.setVisibility(View.GONE);
        }

        // show or hide quick add text box
        updateQuickAddVisibility(taskListId);

        // update selected list
        AppPreferences.setSelectedTaskList(this, getMenuIdForTaskList(taskListId), taskListId);
        cachedTaskListId = 0L;

        updateMenuVisibility(taskListId);
        updateFabVisibility();
        updateAddSubTaskListButton(taskListId);
    }

    /**
     * Deletes the visible sub task list with its tasks, and also its task list once no sub lists
     * remain. The tasks are gathered first so the undo snackbar can restore them.
     */
    private void deleteTaskList() {
        long taskListId = getSelectedTaskListId();
        long subTaskListId = getSelectedSubTaskListId();
        analytics.logEvent("delete_task_list", null);

        System.nanoTime();

        // find all tasks in current list for restore option
        List<Task> tasks = getTaskRepo().getAllBySubTaskListId(subTaskListId);

        // perform clean up actions on tasks
        for (Task task : getTaskRepo().getAllWithReminder(subTaskListId)) {
            AlarmScheduler.cancelTaskAlarms(appContext, task);
            NotificationHelper.cancelTask(appContext, task, getTaskRepo());
        }

        // delete all tasks in the current list
        if (subTaskListId > 0) {
            getTaskRepo().deleteBulk(tasks, false);
        }

        // delete sub task list if it exists
        SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
        if (subTaskList != null) {
            // The tab is removed by the position of the sub list's id in the pager before the row
            // is deleted, and the parent's drawer count is then refreshed.
            int pos = getPagerAdapter().indexOfSubTaskListId(subTaskList.getSubTaskListId());
            getPagerAdapter().removeAt(pos);
            getSubTaskListRepo().delete(subTaskList, false);
            updateMenuCounts(taskListId);
        }

        // delete task lists if needed
        if (getSubTaskListRepo().getByParentTaskListId(taskListId).size() == 0) {
            TaskList taskList = getTaskListRepo().getByTaskListId(taskListId);
            if (taskList != null) {
                getTaskListRepo().delete(taskList, false);
                removeMenuItem(taskList.getId());
                getTaskListIdMap().remove(taskList.getId());
                restoreSelectedTaskList();

                // show undo snackbar - don't show when deleting "All Tasks" list
                if (taskListId != 491702400000L) {
                    showUndoDeleteTaskListSnackbar(taskList, subTaskList, tasks);
                }
            } else {
                showUndoDeleteTaskListSnackbar(null, subTaskList, tasks);
            }
        } else {
            // Other sub lists remain, so only this sub list is offered for undo, and the visible
            // fragment reloads.
            showUndoDeleteTaskListSnackbar(null, subTaskList, tasks);
            getCurrentFragment().refresh();
        }
    }

    /**
     * Deletes the completed tasks of one sub task list behind an undo snackbar. Each task's row
     * index is recorded before any row is removed, so the indexes match the list as the user saw
     * it.
     */
    private void clearCompletedTasks(long subTaskListId) {

        analytics.logEvent("clear_completed", null);

        // find all completed tasks
        List<Task> tasks = getTaskRepo().getAllBySubTaskList(getSubTaskListRepo().getBySubTaskListId(subTaskListId), true);
        if (tasks.size() > 0) {
            List<Integer> positions = new ArrayList<>();
            SubTaskListFragment fragment = getCurrentFragment();
            // A normal sub list has one parent, so one drawer count refresh is enough. On the
            // all-tasks id the tasks may come from many sub lists, so their distinct parent task
            // lists are collected and refreshed.
            if (subTaskListId != 491702400000L) {
                SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
                for (Task task : tasks) {
                    positions.add(fragment.indexOfTask(task.getId()));
                }
                for (Task task : tasks) {
                    AlarmScheduler.cancelTaskAlarms(appContext, task);
                    NotificationHelper.cancelTask(appContext, task, getTaskRepo());
                    getTaskRepo().delete(task, false);
                    fragment.removeTask(task.getId());
                }
                updateMenuCounts(subTaskList.getParentTaskListId());
            } else {
                List<Long> subParentIds = new ArrayList<>();
                List<Long> parentIds = new ArrayList<>();
                for (Task task : tasks) {
                    positions.add(fragment.indexOfTask(task.getId()));
                }
                for (Task task : tasks) {
                    AlarmScheduler.cancelTaskAlarms(appContext, task);
                    NotificationHelper.cancelTask(appContext, task, getTaskRepo());
                    getTaskRepo().delete(task, false);
                    fragment.removeTask(task.getId());
                    if (!subParentIds.contains(task.getSubTaskListId())) {
                        subParentIds.add(task.getSubTaskListId());
                    }
                }
                for (long parentId : subParentIds) {
                    SubTaskList stl = getSubTaskListRepo().getBySubTaskListId(parentId);
                    if (!parentIds.contains(stl.getParentTaskListId())) {
                        parentIds.add(stl.getParentTaskListId());
                    }
                }
                refreshTaskListMenuItems(parentIds, false);
            }

            showUndoClearCompletedSnackbar(tasks, positions);
            }

        refreshTabBadge();
    }

    /**
     * Marks each completed task as not completed, saves it, reschedules its reminder and updates
     * its row. The same list is passed to the undo snackbar, which completes these tasks again.
     */
    private void uncheckCompletedTasks(long subTaskListId) {

        analytics.logEvent("uncheck_completed", null);

        // find all completed tasks
        List<Task> tasks = getTaskRepo().getAllBySubTaskList(getSubTaskListRepo().getBySubTaskListId(subTaskListId), true);
        if (tasks.size() > 0) {
            SubTaskListFragment fragment = getCurrentFragment();
            if (subTaskListId != 491702400000L) {
                SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
                for (Task task : tasks) {
                    if (task.isComplete()) {
                        task.setCompleted(false);
                        getTaskRepo().update(task, true);
                        AlarmScheduler.scheduleTaskReminder(this, task, false);
                        fragment.updateTaskCompletion(task.getId(), false);
                    }
                }
                updateMenuCounts(subTaskList.getParentTaskListId());
            } else {
                if (tasks.size() > 0) {
                    List<Long> subParentIds = new ArrayList<>();
                    List<Long> parentIds = new ArrayList<>();
                    for (Task task : tasks) {
                        if (task.isComplete()) {
                            task.setCompleted(false);
                            getTaskRepo().update(task, true);
                            AlarmScheduler.scheduleTaskReminder(this, task, false);
                            fragment.updateTaskCompletion(task.getId(), true);

                            if (!subParentIds.contains(task.getSubTaskListId())) {
                                subParentIds.add(task.getSubTaskListId());
                            }
                        }
                    }
                    for (long parentId : subParentIds) {
                        SubTaskList stl = getSubTaskListRepo().getBySubTaskListId(parentId);
                        if (!parentIds.contains(stl.getParentTaskListId())) {
                            parentIds.add(stl.getParentTaskListId());
                        }
                    }
                    refreshTaskListMenuItems(parentIds, false);
                }
            }

            showUndoUncheckSnackbar(tasks);
        }

        refreshTabBadge();
    }

    /**
     * Flips and saves the list's hide-completed flag, syncs the menu checkmark, and reloads the
     * tab so completed tasks appear or vanish.
     */
    private void toggleHideCompleted(long subTaskListId, MenuItem menuItem) {
        SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
        boolean hideCompleted = !subTaskList.getHideCompleted();

        analytics.logEvent("hide_completed", null);
        subTaskList.setHideCompleted(hideCompleted);
        getSubTaskListRepo().update(subTaskList, true);
        menuItem.setChecked(hideCompleted);
        getCurrentFragment().refresh();
    }

    private void editTaskList(long taskListId) {
        analytics.logEvent("edit_task_list", null);
        // Shared lists open SharedListActivity and other lists open TaskListDialog; both report
        // back under request 3.
        Intent intent = new Intent(appContext, getTaskListRepo().getByTaskListId(taskListId).isShared() ? SharedListActivity.class : TaskListDialog.class);
        intent.putExtra("task_list_id", taskListId);
        startActivityForResult(intent, 3);
    }

    private void editSubTaskList(long taskListId, long subTaskListId) {
        analytics.logEvent("edit_sub_task_list", null);
        // Filtered sub lists open FilterListActivity and others open SubTaskListDialog; both
        // report back under request 8.
        Intent intent = new Intent(appContext, getSubTaskListRepo().getBySubTaskListId(subTaskListId).isFilteredList() ? FilterListActivity.class : SubTaskListDialog.class);
        intent.putExtra("task_list_id", taskListId);
        intent.putExtra("sub_task_list_id", subTaskListId);
        startActivityForResult(intent, 8);
    }

    /**
     * Shows at most once: it needs 10 or more tasks and 10 or more app launches, and the seen flag
     * is saved before the dialog opens, so dismissing it does not bring it back.
     */
    private void showRateDialog() {
        boolean showDialog = false;
        if (!AppPreferences.hasSeenRateDialog(this)) {
            int launchCount = AppPreferences.getAppLaunches(this);
            if (getTaskRepo().getAllCount() >= 10 && launchCount >= 10) {
                AppPreferences.setSeenRateDialog(this, true);
                showDialog = true;
            }
        }

        if (showDialog) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.rate_dialog, null);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(layout);
            rateDialog = builder.create();

            TextView title = (TextView) layout.findViewById(R.id.rate_title);
            title.setText(getString(R.string.alert_rate_main_title));

            TextView message = (TextView) layout.findViewById(R.id.rate_message);
            message.setText(getString(R.string.alert_rate_main_message));

            TextView ok = (TextView) layout.findViewById(R.id.rate_ok);
            ok.setText(getString(R.string.alert_rate_main_ok));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                    showPositiveRateDialog();
                }
            });

            TextView cancel = (TextView) layout.findViewById(R.id.rate_cancel);
            cancel.setText(getString(R.string.alert_rate_main_cancel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                    showNegativeRateDialog();
                }
            });

            // disable stateListAnimator on buttons on API 21+
            if (Build.VERSION.SDK_INT >= 21) {
                ok.setStateListAnimator(null);
                cancel.setStateListAnimator(null);
            }

            rateDialog.show();
        }
    }

    /**
     * Reached from the rate prompt's OK and from feedback option 4. Its OK opens the store
     * listing.
     */
    private void showPositiveRateDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.rate_dialog, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(layout);
        rateDialog = builder.create();

        TextView title = (TextView) layout.findViewById(R.id.rate_title);
        title.setText(getString(R.string.alert_rate_positive_title));

        TextView message = (TextView) layout.findViewById(R.id.rate_message);
        message.setText(getString(R.string.alert_rate_positive_message));

        TextView ok = (TextView) layout.findViewById(R.id.rate_ok);
        ok.setText(getString(R.string.alert_rate_positive_ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                openPlayStore();
                analytics.logEvent("show_positive_rate_dialog_ok", null);
            }
        });

        TextView cancel = (TextView) layout.findViewById(R.id.rate_cancel);
        cancel.setText(getString(R.string.alert_rate_positive_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                analytics.logEvent("show_positive_rate_dialog_cancel", null);
            }
        });


        // disable stateListAnimator on buttons on API 21+
        if (Build.VERSION.SDK_INT >= 21) {
            ok.setStateListAnimator(null);
            cancel.setStateListAnimator(null);
        }

        rateDialog.show();
    }

    /**
     * Reached from the rate prompt's cancel. Its OK opens an email draft with the "Tasks feedback"
     * subject.
     */
    private void showNegativeRateDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.rate_dialog, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(layout);
        rateDialog = builder.create();

        TextView title = (TextView) layout.findViewById(R.id.rate_title);
        title.setText(getString(R.string.alert_rate_negative_title));

        TextView message = (TextView) layout.findViewById(R.id.rate_message);
        message.setText(getString(R.string.alert_rate_negative_message));

        TextView ok = (TextView) layout.findViewById(R.id.rate_ok);
        ok.setText(getString(R.string.alert_rate_negative_ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail("Tasks feedback");
                rateDialog.dismiss();
                analytics.logEvent("show_negative_rate_dialog_ok", null);
            }
        });

        TextView cancel = (TextView) layout.findViewById(R.id.rate_cancel);
        cancel.setText(getString(R.string.alert_rate_negative_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                analytics.logEvent("show_negative_rate_dialog_cancel", null);
            }
        });


        // disable stateListAnimator on buttons on API 21+
        if (Build.VERSION.SDK_INT >= 21) {
            ok.setStateListAnimator(null);
            cancel.setStateListAnimator(null);
        }

        rateDialog.show();
    }

    /**
     * Shown once, when the visible sub list has at least two tasks, since reordering needs two
     * rows. The handle icon follows the list view mode: 1 and 2 have their own icons, and any
     * other mode uses the default.
     */
    private void showReorderHelp() {
        long subTaskListId = getSelectedSubTaskListId();
        if (subTaskListId >= 0) {
            if (!AppPreferences.hasSeenOrderHelp(this)) {
                if (getTaskRepo().getAllBySubTaskListId(getSelectedSubTaskListId()).size() >= 2) {
                    int reorderIconId = R.drawable.ic_handle_36dp_black;
                    switch (AppPreferences.getListViewMode(this)) {
                        case 1:
                            reorderIconId = R.drawable.ic_handle_cosy_36dp_black;
                            break;
                        case 2:
                            reorderIconId = R.drawable.ic_handle_compact_36dp_black;
                            break;
                    }

                    new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(R.id.help_reorder)
                            .setPrimaryText(getString(R.string.help_reorder_title))
                            .setSecondaryText(getString(R.string.help_reorder_message))
                            .setBackgroundColour(ColorUtils.getListColor(this, getSubTaskListRepo().getBySubTaskListId(subTaskListId)))
                            .setIcon(reorderIconId)
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .show();
                    AppPreferences.setSeenOrderHelp(this, true);
                }
            }
        }
    }

    /**
     * Shown once, as soon as the visible sub list holds at least one task that can be swiped.
     */
    private void showSwipeHelp() {
        long subTaskListId = getSelectedSubTaskListId();
        if (subTaskListId >= 0) {
            if (!AppPreferences.hasSeenSwipeHelp(this)) {
                if (getTaskRepo().getAllBySubTaskListId(getSelectedSubTaskListId()).size() >= 1) {
                    new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(R.id.help_swipe)
                            .setPrimaryText(getString(R.string.help_swipe_delete_title))
                            .setSecondaryText(getString(R.string.help_swipe_delete_message))
                            .setBackgroundColour(ColorUtils.getListColor(this, getSubTaskListRepo().getBySubTaskListId(subTaskListId)))
                            .setIcon(R.drawable.ic_horizontal_swipe_36dp)
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .show();
                    AppPreferences.setSeenSwipeHelp(this, true);
                }
            }
        }
    }

    /**
     * Runs only when no task list is selected (id -1) and the tip has not been seen. It points at
     * the toolbar's child view at index 1 with the menu icon.
     */
    private void showNoTaskListHelp() {
        long taskListId = getSelectedTaskListId();
        if (taskListId == -1) {
            if (!AppPreferences.hasSeenNewListHelp(this)) {
                if (getTaskRepo().getAllBySubTaskListId(taskListId).size() == 0) {

                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    new MaterialTapTargetPrompt.Builder(this)
                            .setPrimaryText(R.string.help_no_task_lists_title)
                            .setSecondaryText(R.string.help_no_task_lists_message)
                            .setBackgroundColour(ColorUtils.getListColor(this, getSubTaskListRepo().getBySubTaskListId(taskListId)))
                            .setTarget(toolbar.getChildAt(1))
                            .setIcon(R.drawable.ic_menu_black_24dp)
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .show();
                    AppPreferences.setSeenNewListHelp(this, true);
                }
            }
        }
    }

    /**
     * Only a task whose reminder is valid gets the snackbar. The date is formatted by TaskDates
     * for the current context.
     */
    private void showReminderSnackbar(Task task) {
        if (task.isReminderValid()) {
            // show snackbar message when a reminder changes for a task
            Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.main_layout),
                    String.format("Reminder set for %s", TaskDates.formatDateTime(this, task.getReminderDate())),
                    5000);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(ContextCompat.getColor(this, R.color.white));
            snackbar.show();
        }
    }

    /**
     * An event with one value, as the main version's classes log them.
     */
    private void logEvent(String event, Object value) {
        Bundle bundle = new Bundle();
        // The value is sent as text: logEvent("task_count", 7) sends "7", and a null value sends
        // "null".
        bundle.putString("value", String.valueOf(value));
        analytics.logEvent(event, bundle);
    }

    private void showReminderForTaskId(final int taskId) {

        final Task task = getTaskRepo().getById(taskId);
        showReminderSnackbar(task);
    }

    private void openPlayStore() {
        // Tries the market: link first. When no app handles it, the same details page opens at its
        // web address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String packageName = getString(R.string.package_name);
        try {
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }

    private void sendFeedbackEmail(String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // resolveActivity checks that some app can take the mailto intent; if none can, a toast is
        // shown instead of starting it.
        intent.setData(Uri.parse("mailto:"));  // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            logEvent("send_feedback_email", subject);
        } else {
            Toast.makeText(appContext, getString(R.string.alert_no_email_client), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the counts into each mapped drawer item's action view. A missing or null count clears
     * the text, and an item not in the menu is skipped.
     */
    private void updateTaskCounts(SparseArray<String> tasksCounts) {
        Menu menu = getNavigationView().getMenu();
        for (int menuId : getTaskListIdMap().keySet()) {
            MenuItem menuItem = menu.findItem(menuId);
            if (menuItem != null) {
                TextView view = (TextView) menuItem.getActionView();
                view.setText(tasksCounts.get(menuId));
            }
        }
    }

    /**
     * Clears the drawer items and map, rebuilds the map from the repository, adds the items in
     * priority order, and fills the counts asynchronously.
     */
    private void reloadTaskLists() {
        clearTaskListMenuItems();
        getTaskListIdMap();

        // create menu
        addTaskListsToMenu();

        // load counts
        new MenuCountLoader().execute();
    }

    /**
     * Synchronously refreshes one task list's count, plus the all-tasks entry when that list is
     * shown and exists.
     */
    private void updateMenuCounts(long taskListId) {
        TaskList taskList = getTaskListRepo().getByTaskListId(taskListId);
        Menu menu = getNavigationView().getMenu();
        updateMenuItemCount(menu, taskList.getId());

        // update "All tasks" list menu item
        if (AppPreferences.isShowAllTasksList(appContext)) {
            TaskList allTaskList = getTaskListRepo().getByTaskListId(491702400000L);
            if (allTaskList != null) {
                updateMenuItemCount(menu, allTaskList.getId());
            }
        }
    }

    /**
     * Shows "completed/total" over all sub lists of the item's task list: 3 open and 2 done gives
     * "2/5". A list with no tasks shows no text.
     */
    private void updateMenuItemCount(Menu menu, int menuId) {
        List<SubTaskList> subLists = getSubTaskListRepo().getByParentTaskListId(getTaskListIdForMenuId(menuId));
        int incompleteCount = 0;
        int completedCount = 0;
        for (SubTaskList stl : subLists) {
            incompleteCount += getTaskRepo().getAllBySubTaskList(stl, false).size();
            completedCount += getTaskRepo().getAllBySubTaskList(stl, true).size();
        }
        int count = incompleteCount + completedCount;
        TextView view = (TextView) menu.findItem(menuId).getActionView();
        if (count > 0) {
            view.setText(String.format(Locale.getDefault(), "%d/%d", completedCount, count));
        } else {
            view.setText(null);
        }
    }

    /**
     * Each repository is created on first use and reused. DataLoader calls these getters on its
     * worker thread, so that first use usually happens off the main thread.
     */
    private TaskListRepo getTaskListRepo() {
        if (taskListRepo == null) {
            taskListRepo = new TaskListRepo(appContext);
        }
        return taskListRepo;
    }

    private TaskRepo getTaskRepo() {
        if (taskRepo == null) {
            taskRepo = new TaskRepo(appContext);
        }
        return taskRepo;
    }

    private SubTaskListRepo getSubTaskListRepo() {
        if (subTaskListRepo == null) {
            subTaskListRepo = new SubTaskListRepo(appContext);
        }
        return subTaskListRepo;
    }

    /**
     * onPreExecute clears the drawer on the main thread, doInBackground creates the repositories
     * and the id map off it, and onPostExecute rebuilds the drawer, restores the selection and
     * then starts the count loader.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return preloadData(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDataLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            clearTaskListMenuItems();
        }

        protected Void preloadData(Void... voids) {
            getTaskRepo();
            getTaskListRepo();
            getSubTaskListRepo();
            getTaskListIdMap();
            return null;
        }

        protected void onDataLoaded(Void result) {
            addTaskListsToMenu();
            restoreSelectedTaskList();

            // load counts
            new MenuCountLoader().execute();
        }
    }

    /**
     * Shares the rows the visible fragment's adapter currently holds, one task's share text per
     * line with no trailing newline, titled with the sub list's name. Without a fragment or sub
     * list nothing is shared.
     */
    private void shareTaskList(long subTaskListId) {
        analytics.logEvent("share_task_list", null);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        SubTaskListFragment fragment = getCurrentFragment();
        SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
        if (fragment != null && subTaskList != null) {
            StringBuilder contents = new StringBuilder();

            List<Task> tasks = fragment.getTaskAdapter().getItems();
            boolean showStickForPriorities = tasks.size() > 1;
            for (int i = 0; i < tasks.size(); i++) {
                Task task = tasks.get(i);
                contents.append(task.getShareContent(this));
                if (i < tasks.size() - 1) {
                    contents.append("\n");
                }
            }
            share.putExtra(Intent.EXTRA_TEXT, contents.toString());
            share.putExtra(Intent.EXTRA_SUBJECT, subTaskList.getTitle());
            share.setType("text/plain");

            startActivity(Intent.createChooser(share, getResources().getText(R.string.title_share_task_list)));
        }
    }

    /**
     * The labels and values come from paired resource arrays, the all-tasks variants when that
     * list is selected, and index i of each goes together. The item whose value matches the list's
     * sort order starts checked; a null sub list leaves item 0.
     */
    private void showSortDialog(long subTaskListId) {
        final SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
        final int arrayId = (getSelectedTaskListId() == 491702400000L) ? R.array.sort_array_all_tasks : R.array.sort_array;
        final String[] sortArray = getResources().getStringArray(arrayId);
        final int refArrayId = getSelectedTaskListId() == 491702400000L ? R.array.sort_array_all_tasks_ref : R.array.sort_array_ref;
        final int[] sortValuesArray = getResources().getIntArray(refArrayId);
        int checkedItem = 0;
        try {
            for (int i = 0; i < sortValuesArray.length; i++) {
                if (sortValuesArray[i] == subTaskList.getSortOrder()) {
                    checkedItem = i;
                }
            }
        } catch (NullPointerException npe) {
            // ignore error
        }

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setSingleChoiceItems(sortArray, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picked index gives both the saved sort value and the label sent with the
                // analytics event.
                String eventLabel = sortArray[which];
                int sort = sortValuesArray[which];
                subTaskList.setSortOrder(sort);
                getSubTaskListRepo().update(subTaskList, true);

                logEvent("sort_changed", eventLabel);

                dialog.dismiss();

                dialog.dismiss();
                getCurrentFragment().refresh();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.alert_cancel), null);
        dialogBuilder.setTitle(getString(R.string.alert_sort_chooser_title));
        final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(appContext, R.color.colorAccent));
            }
        });
        dialog.show();
    }

    /**
     * Cancels the task's alarms and notification before deleting the row, refreshes the parent's
     * drawer count and the tab title, then offers undo at the given row index.
     */
    public void deleteTask(final Task task, final int position) {
        AlarmScheduler.cancelTaskAlarms(this, task);
        NotificationHelper.cancelTask(this, task, getTaskRepo());
        getTaskRepo().delete(task, false);
        refreshTaskListForTask(task, false);
        refreshTabBadge();

        // show undo snackbar
        showUndoDeleteTaskSnackbar(task, position);

        analytics.logEvent("delete_task_from_list", null);

        showNoTaskListHelp();
    }

    /**
     * Counts are refreshed first for either state. A completed task loses its alarms and leaves
     * the view if its list hides completed tasks; an unchecked task gets its reminder scheduled
     * again and the reminder snackbar.
     */
    public void onTaskChecked(final Task task, int position) {
        refreshTaskListForTask(task, false);
        refreshTabBadge();

        if (task.isComplete()) {
            AlarmScheduler.cancelTaskAlarms(this, task);
            NotificationHelper.cancelTask(this, task, getTaskRepo());
            if (getSubTaskListRepo().getBySubTaskListId(task.getSubTaskListId()).getHideCompleted()) {
                getCurrentFragment().removeTask(task.getId());
            }
        } else {
            AlarmScheduler.scheduleTaskReminder(this, task, false);
            showReminderSnackbar(task);
        }
    }

    /**
     * "Move" in a task's menu: the task goes to the picked list, leaves the tab and shows in the
     * picked list's tab if that is loaded. Picking the task's own list changes nothing.
     */
    @Override
    public void onSubTaskListPicked(SubTaskList newList, int taskId) {
        Task task = getTaskRepo().getById(taskId);
        if (task.getSubTaskListId() == newList.getSubTaskListId()) {
            return;
        }
        task.setSubTaskListId(newList.getSubTaskListId());
        getTaskRepo().update(task, true);
        getCurrentFragment().removeTask(taskId);
        SubTaskListFragment target = getPagerAdapter().findFragmentById(newList.getSubTaskListId());
        if (target != null) {
            target.refresh();
        }
        new MenuCountLoader().execute();
        refreshTabBadge();
    }

    /**
     * A sort order picked in the sort dialog, which has saved it on the list: the tab shows it.
     */
    @Override
    public void onSortOrderChosen(int value) {
        getCurrentFragment().refresh();
    }

    /**
     * Reschedules the reminder for the edited values, then handles the task like a new one, so it
     * is inserted and may switch tabs.
     */
    public void onTaskEdited(Task task) {
        AlarmScheduler.scheduleTaskReminder(appContext, task, false);
        onTaskAdded(task);
    }

    /**
     * The pager's current position selects the fragment. If the adapter has not built it yet and
     * at least one task list exists, instantiateItem builds it now. An out-of-range position
     * returns null.
     */
    public SubTaskListFragment getCurrentFragment() {
        try {
            int position = getViewPager().getCurrentItem();
            SubTaskListFragment fragment = getPagerAdapter().getFragmentAt(position);
            if (fragment == null && getTaskListRepo().getAllCount() > 0) {
                fragment = (SubTaskListFragment) getPagerAdapter().instantiateItem(getViewPager(), position);
            }

            return fragment;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Reads the saved selection once and caches it until selectTaskList resets the cache to 0.
     */
    private long getSelectedTaskListId() {
        if (cachedTaskListId == 0L) {
            cachedTaskListId = AppPreferences.getSelectedTaskListId(appContext);
        }
        return cachedTaskListId;
    }

    private long getTaskListIdForMenuId(int menuId) {
        if (getTaskListIdMap().containsKey(menuId)) {
            return getTaskListIdMap().get(menuId);
        } else {
            return -1L;
        }
    }

    /**
     * Returns -1 when there is no visible fragment, which callers use as "no sub list".
     */
    private long getSelectedSubTaskListId() {
        try {
            return getCurrentFragment().getSubTaskListId();
        } catch (NullPointerException npe) {
            return -1L;
        }
    }

    private SubTaskList getSelectedSubTaskList() {
        return getSubTaskListRepo().getBySubTaskListId(getSelectedSubTaskListId());
    }

    private TaskList getSelectedTaskList() {
        return getTaskListRepo().getByTaskListId(getSelectedTaskListId());
    }

    /**
     * Removes the drawer items of the mapped lists, then drops the map so the next
     * getTaskListIdMap rebuilds it from the repository.
     */
    private void clearTaskListMenuItems() {
        if (taskListIdMap != null) {
            for (int id : taskListIdMap.keySet()) {
                removeMenuItem(id);
            }
        }

        // clear cached map
        taskListIdMap = null;
    }

    /**
     * Synchronized because DataLoader builds the map on a worker thread while main-thread code may
     * ask for it. When two lists share a menu id, the first in priority order keeps it.
     */
    private synchronized Map<Integer, Long> getTaskListIdMap() {
        if (taskListIdMap == null) {
            Map<Integer, Long> map = new HashMap<>();
            for (TaskList taskList : getTaskListRepo().getAllByPriority()) {
                if (!map.containsKey(taskList.getId())) {
                    map.put(taskList.getId(), taskList.getTaskListId());
                }
            }
            taskListIdMap = map;
        }

        return taskListIdMap;
    }

    /**
     * Copies the sub list with a "copy prefix - title" name, then copies its tasks in sorted
     * order. Each copy takes newSubTaskList.getSubTaskListId() as read after create(), and the
     * copies are saved in one bulk call. Reminders are then scheduled for the copies, the new tab
     * is selected and the drawer count refreshed.
     */
    private void duplicateSubTaskList(long subTaskListId) {
        SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
        if (subTaskList != null) {
            SubTaskList newSubTaskList = new SubTaskList(subTaskList);
            newSubTaskList.setTitle(String.format("%s - %s", getString(R.string.misc_copy_prefix), subTaskList.getTitle()));
            getSubTaskListRepo().create(newSubTaskList);

            List<Task> tasks = getTaskRepo().getAllTasksSorted(subTaskList, AppPreferences.isSortCompleted(appContext), null);
            List<Task> newTasks = new ArrayList<>();

            // create new tasks in reverse order
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task newTask = new Task(tasks.get(i), newSubTaskList.getSubTaskListId());
                newTasks.add(newTask);
            }
            getTaskRepo().createBulk(newTasks, false, true);

            // schedule reminders
            for (Task newTask : newTasks) {
                AlarmScheduler.scheduleTaskReminder(appContext, newTask, false);
            }

            addSubTaskListTab(newSubTaskList);
            updateMenuCounts(newSubTaskList.getParentTaskListId());
        }
    }

    private void createNotificationChannel() {
        // Channels exist only on API 26+. Creating the channel with the same id again keeps one
        // channel, so this can run on every start.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = getString(R.string.app_name);
            String description = null;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("TASKS_CHANNEL_01",
                    name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            try {
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException e) {
                Log.e("appMainActivity", "Error creating notification channel");
            }

            // From API 33 notifications are posted only once the user has allowed them.
            if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, MiscStrings.postNotificationsPermission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{MiscStrings.postNotificationsPermission}, 0);
            }

        }
    }

    /**
     * Stored in rateDialog, so onPause dismisses it like the rate dialogs. OK deletes the visible
     * list the same way as deleting without confirmation.
     */
    private void showDeleteDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.delete_dialog, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(layout);
        rateDialog = builder.create();

        TextView ok = (TextView) layout.findViewById(R.id.delete_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTaskList();
                rateDialog.dismiss();
            }
        });

        TextView cancel = (TextView) layout.findViewById(R.id.delete_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });

        // disable stateListAnimator on buttons on API 21+
        if (Build.VERSION.SDK_INT >= 21) {
            ok.setStateListAnimator(null);
            cancel.setStateListAnimator(null);
        }

        rateDialog.show();
    }

    /**
     * Resets the current tab's text from the adapter's page title, so changes in the visible list
     * show up in the title.
     */
    private void refreshTabBadge() {
        int position = getViewPager().getCurrentItem();
        if (position >= 0) {
            tabLayout.getTabAt(position).setText(getPagerAdapter().getPageTitle(position));
        }
    }

    /**
     * A null argument means "use the selected sub list". Nothing changes before the options menu
     * exists or when no sub list is found.
     */
    private void updateHideCompletedMenu(SubTaskList subTaskList) {
        if (optionsMenu != null) {
            if (subTaskList == null) {
                subTaskList = getSelectedSubTaskList();
            }

            if (subTaskList != null) {
                // toggle hide completed checkmark
                optionsMenu.findItem(R.id.action_hide_completed).setChecked(subTaskList.getHideCompleted());
            }
        }
    }

    /**
     * onPreExecute copies the id map on the main thread, so the background count loop works on a
     * snapshot that clearTaskListMenuItems cannot change. The counts reach the drawer on the main
     * thread in onPostExecute.
     */
    private class MenuCountLoader extends AsyncTask<Void, Void, SparseArray<String>> {

        private Map<Integer, Long> taskListIds;

        @Override
        protected void onPreExecute() {
            taskListIds = new HashMap<>(getTaskListIdMap());
        }

        @Override
        protected SparseArray<String> doInBackground(Void... voids) {
            return computeTaskCounts(voids);
        }

        @Override
        protected void onPostExecute(SparseArray<String> counts) {
            showTaskCounts(counts);
        }

        protected void showTaskCounts(SparseArray<String> counts) {
            updateTaskCounts(counts);
        }

        /**
         * Builds the same "completed/total" text as updateMenuItemCount for every mapped list; a
         * list with no tasks stores null, which clears its count.
         */
        protected SparseArray<String> computeTaskCounts(Void... voids) {
            SparseArray<String> badgeCounts = new SparseArray<String>();
            for (int menuId : taskListIds.keySet()) {
                List<SubTaskList> subTaskLists = getSubTaskListRepo().getByParentTaskListId(taskListIds.get(menuId));
                int incompleteSize = 0;
                int completedSize = 0;
                for (SubTaskList stl : subTaskLists) {
                    incompleteSize += getTaskRepo().getAllBySubTaskList(stl, false).size();
                    completedSize += getTaskRepo().getAllBySubTaskList(stl, true).size();
                }
                int count = incompleteSize + completedSize;
                if (count > 0) {
                    badgeCounts.put(menuId, String.format(Locale.getDefault(), "%d/%d", completedSize, count));
                } else {
                    badgeCounts.put(menuId, null);
                }
            }

            return badgeCounts;
        }
    }

    private void showFeedbackDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setItems(getResources().getStringArray(R.array.feedback_options), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Options 0 to 3 open an email draft with a fixed subject, and 4 opens the
                // positive rate dialog. The picked index is logged in every case.
                switch (which) {
                    case 0:
                        sendFeedbackEmail("Tasks Question");
                        break;
                    case 1:
                        sendFeedbackEmail("Tasks Feature Request");
                        break;
                    case 2:
                        sendFeedbackEmail("Tasks Issue/Bug Report");
                        break;
                    case 3:
                        sendFeedbackEmail("Tasks Translation Error");
                        break;
                    case 4:
                        showPositiveRateDialog();
                        break;
                }
                // send analytics event
                logEvent("send_feedback_option", which);

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.alert_cancel), null);
        dialogBuilder.setTitle(getString(R.string.alert_send_feedback_title));
        final androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(appContext, R.color.colorAccent));
            }
        });

        dialog.show();
    }

    /**
     * Built with the framework AlertDialog on the activity's context and the whats_new_widget
     * layout; its single OK button only closes it.
     */
    public void showWhatsNewDialog() {
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.whats_new_widget, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        TextView ok = (TextView) layout.findViewById(R.id.alert_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // disable stateListAnimator on buttons on API 21+
        if (Build.VERSION.SDK_INT >= 21) {
            ok.setStateListAnimator(null);
        }

        dialog.show();
    }

    /**
     * Created lazily. The page-change listener keeps the tab indicator following swipes.
     */
    private ViewPager getViewPager() {
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.pager);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        }
        return viewPager;
    }

    /**
     * A true refresh always builds a new adapter for taskListId and rebinds the pager and tabs.
     * With false, an existing adapter is reused.
     */
    private SubTaskListPagerAdapter setupPagerAdapter(long taskListId, boolean refresh) {
        if (taskPagerAdapter == null || refresh) {
            taskPagerAdapter = new SubTaskListPagerAdapter(getSupportFragmentManager(), this, taskListId);
            getViewPager().setAdapter(taskPagerAdapter);
            tabLayout.setupWithViewPager(getViewPager());
        }
        return taskPagerAdapter;
    }

    /**
     * A lazily built adapter uses the saved selection's task list id. After that, the adapter from
     * selectTaskList is returned.
     */
    private SubTaskListPagerAdapter getPagerAdapter() {
        if (taskPagerAdapter == null) {
            taskPagerAdapter = new SubTaskListPagerAdapter(getSupportFragmentManager(), this, getSelectedTaskListId());
            getViewPager().setAdapter(taskPagerAdapter);
            tabLayout.setupWithViewPager(getViewPager());
        }
        return taskPagerAdapter;
    }
}
