/*
 * Hosts the settings screen. It applies the dark theme when the user has chosen it, turns on the
 * action bar up arrow, and places a SettingsFragment over the whole content area. It also exposes
 * the preference key strings as static fields that other classes can refer to.
 */
package com.calsato.android.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.calsato.android.AppHelper;
import com.calsato.android.R;

public class SettingsActivity extends AppCompatActivity {
    /**
     * These are preference key names shared through the class. Code that reads a preference has to
     * use the same string as the code that wrote it, so renaming a key leaves values stored under
     * the old name unread.
     */
    public static String restoreKey = "pref_key_restore";
    public static String shareTasksAppKey = "pref_key_share_tasks_app";
    public static String aboutVersionKey = "pref_key_about_version";
    public static String showQuickAddKey = "pref_key_show_quick_add";
    public static String autoLinkKey = "pref_key_auto_link";
    public static String darkThemeKey = "pref_key_dark_theme";
    public static String sortCompletedKey = "pref_key_sort_completed";
    public static String showAllTasksListKey = "pref_key_show_all_tasks_list";
    public static String compactModeKey = "pref_key_compact_mode";
    public static String listViewModeKey = "pref_key_list_view_mode";
    public static String deleteConfirmationKey = "pref_key_delete_confirmation";
    public static String subTaskListHeadingKey = "pref_key_sub_task_list_heading";
    public static String insertNewTasksKey = "pref_key_insert_new_tasks";
    public static String swipeToDeleteEnabledKey = "pref_key_swipe_to_delete_enabled";
    public static String keepScreenOnKey = "pref_key_keep_screen_on";
    public static String notesViewKey = "pref_key_notes_view";
    public static String backupKey = "pref_key_backup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(AppHelper.isDarkTheme(getApplicationContext())){
            setTheme(R.style.AppTheme_Dark);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Using replace on android.R.id.content puts the fragment into the root content view, so
        // no layout file is needed. It goes through the framework fragment manager rather than the
        // support one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen and returns true to mark the event handled; any
            // other item goes to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
