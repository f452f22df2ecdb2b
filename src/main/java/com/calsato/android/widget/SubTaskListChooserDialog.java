/*
 * Lets the user pick which sub task list a home screen widget shows. onCreate reads the widget id
 * and the current sub task list id from the launching intent and fills a RecyclerView through a
 * SubTaskListAdapter. On a pick it saves the chosen list for that widget, refreshes the widget and
 * closes. Cancel closes without changing anything.
 */
package com.calsato.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.h;
import com.calsato.android.AnalyticsApplication;
import com.calsato.android.AppHelper;
import com.calsato.android.OnSubTaskListSelectedListener;
import com.calsato.android.R;
import com.calsato.android.SubTaskListAdapter;
import com.calsato.android.database.SubTaskList;

public class SubTaskListChooserDialog extends AppCompatActivity {

    /**
     * Lets the anonymous selection listener pass the activity to AppHelper.
     */
    private Context context = this;
    h tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppHelper.isDarkTheme(this)){
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }
        setContentView(R.layout.sub_task_list_chooser_dialog);

        // The cast requires the application class to be AnalyticsApplication; otherwise it throws
        // ClassCastException.
        AnalyticsApplication app = (AnalyticsApplication) getApplication();
        tracker = app.getDefaultTracker();

        final Intent currentIntent = getIntent();
        Bundle extras = currentIntent.getExtras();
        // The extras bundle has to be present here, and each missing key falls back to -1.
        long subTaskListId = extras.getLong("sub_task_list_id", -1L);
        final int appWidgetId = extras.getInt("appWidgetId", -1);

        RecyclerView tasks = (RecyclerView) findViewById(R.id.task_lists);

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // layout pass when they happen.
        tasks.setHasFixedSize(true);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        tasks.setLayoutManager(linearLayoutManager);

        SubTaskListAdapter subTaskListAdapter = new SubTaskListAdapter(this, subTaskListId, false);
        subTaskListAdapter.setOnSubTaskListSelectedListener(new OnSubTaskListSelectedListener() {
            @Override
            public void onSubTaskListSelected(SubTaskList subTaskList) {
                // The choice is saved before updateWidget is called so that the refresh can read
                // the newly chosen sub task list.
                AppHelper.setWidgetSubTaskList(context, appWidgetId, subTaskList.getSubTaskListId());
                AppHelper.updateWidget(context, appWidgetId);

                finish();
            }
        });
        tasks.setAdapter(subTaskListAdapter);

        TextView cancel = (TextView) findViewById(R.id.delete_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
