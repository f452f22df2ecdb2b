/*
 * Runs as a dialog-style activity, opened for a home-screen widget, that lets the user pick which
 * sub task list the widget shows. It reads the current list id, the widget id and the widget type
 * from the intent. It then lists the candidate sub task lists in a RecyclerView. Tapping a list
 * stores the choice for that widget, refreshes the widget, logs an analytics event and closes.
 * Cancel closes without changing anything.
 */
package com.calsato.android.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.subtasks.SubTaskListAdapter;

import com.calsato.android.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.WidgetPrefs;

public class SubTaskListChooserWidgetDialog extends AppCompatActivity {
    private final Context context = this;

    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Here the theme is set after super.onCreate but before setContentView, which inflates the
        // layout.
        if (AppPreferences.isDarkThemeActive(this)) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }

        setContentView(R.layout.sub_task_list_chooser_dialog);
        analytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        long listId = extras.getLong("sub_task_list_id", -1);
        // -1 is the default when no widget id was passed.
        int appWidgetId = extras.getInt("appWidgetId", -1);
        int widgetType = extras.getInt("widget_type", 0);

        RecyclerView recyclerView = findViewById(R.id.picker_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        boolean isWidgetTypeList = true;
        // The widget's current list id is handed to the adapter, and taps come back through the
        // click listener below.
        SubTaskListAdapter subTaskListAdapter = new SubTaskListAdapter(this, listId, -1, isWidgetTypeList);
        subTaskListAdapter.setClickListener(subTaskList -> onListChosen(appWidgetId, widgetType, subTaskList));
        recyclerView.setAdapter(subTaskListAdapter);

        TextView cancelButton = findViewById(R.id.picker_cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void onListChosen(int appWidgetId, int widgetType, SubTaskList subTaskList) {
        // The new id is stored before the widget is refreshed, so the refresh runs after the
        // choice is saved.
        WidgetPrefs.setSubListId(context, appWidgetId, subTaskList.getSubTaskListId());
        WidgetPrefs.updateWidgetByType(context, appWidgetId, widgetType);

        Bundle bundle = new Bundle();
        bundle.putString("widget", "Change sub task list");
        analytics.logEvent("widget", bundle);
        finish();
    }

    private void onCancelClicked(View v) {
        finish();
    }
}
