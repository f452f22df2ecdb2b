/*
 * Shows a drag-to-reorder list of either all task lists or the sub lists of one task list, chosen
 * by the task_list_id extra. An ItemTouchHelper drives drags on the adapter, and the adapter,
 * given this activity as its binder, can call bindViewHolder to start a drag on a row. Save asks
 * the adapter to store the new order and returns RESULT_OK; Cancel returns RESULT_CANCELED. Both
 * log an analytics event named after the kind of list.
 */
package com.calsato.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.utils.AppPreferences;

import app.attrs.DragSwipeCallback;
import app.attrs.ViewHolderBinder;
import app.subtasks.ReorderableAdapter;
import app.subtasks.SubTaskListSortAdapter;
import app.subtasks.TaskListSortAdapter;

public class ReorderDialog extends AppCompatActivity implements ViewHolderBinder {

    FirebaseAnalytics analytics;
    Intent intent;

    /**
     * Assigned in onCreate after the adapter is attached; bindViewHolder needs it set before any
     * drag starts.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AppPreferences.isDarkThemeActive(this)) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reorder_dialog);

        analytics = FirebaseAnalytics.getInstance(this);

        intent = getIntent();
        long taskListId = -1;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            taskListId = extras.getLong("task_list_id", -1);
        }

        String name = "";
        ReorderableAdapter adapter;
        TextView title = (TextView) findViewById(R.id.title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.reorder_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A missing extra leaves -1, which picks the task list mode; any id of zero or more picks
        // that list's sub lists.
        if (taskListId < 0) {
            adapter = new TaskListSortAdapter(this, this);
            title.setText(getString(R.string.alert_task_list_reorder_title));
            name = "task_list";
        } else {
            adapter = new SubTaskListSortAdapter(this, this, taskListId);
            title.setText(getString(R.string.alert_sub_task_list_reorder_title));
            name = "sub_task_list";
        }

        recyclerView.setAdapter(adapter);

        // The same adapter backs the list and the drag callback. startLoad is called only from
        // Save, so Cancel never writes the order.
        ItemTouchHelper.Callback callback = new DragSwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Prefix for the event names: sub_task_list, for example, gives sub_task_list_order_saved
        // and sub_task_list_order_canceled.
        final String finalName = name;
        TextView cancel = (TextView) findViewById(R.id.task_list_order_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent(String.format("%s_order_canceled", finalName), null);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // Final copy of the adapter for the same reason, so the Save listener can call startLoad.
        final ReorderableAdapter finalAdapter = adapter;
        TextView save = (TextView) findViewById(R.id.task_list_order_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent(String.format("%s_order_saved", finalName), null);
                finalAdapter.startLoad();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        // A call here starts a drag of the given row through the ItemTouchHelper attached in
        // onCreate.
        itemTouchHelper.startDrag(viewHolder);
    }
}
