/*
 * Feeds a list-style view with one row per reminder offset, filling each row's value and label
 * text views from the item at that position. A row view handed back by the framework is reused,
 * and a new one is inflated only when none is passed.
 */
package app.subtasks;

import app.tasks.view.ReminderOffset;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsato.android.R;
import java.util.List;

public class DetailListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Raw list whose elements are cast to ReminderOffset in getView, so every element must be one.
     */
    private final List items;
    private final Resources resources;

    public DetailListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.resources = context.getResources();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater service comes back and nothing is recycled, convertView stays null and
        // null is returned without any text set.
        if (convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.reminder_offset_row, parent, false);
        }

        if (convertView != null) {
            ((TextView)convertView.findViewById(R.id.offset_value)).setText(((ReminderOffset)this.items.get(position)).formatShort());
            ((TextView)convertView.findViewById(R.id.offset_label)).setText(((ReminderOffset)this.items.get(position)).formatLabel(this.resources));
        }

        return convertView;
    }
}
