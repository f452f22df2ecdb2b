/*
 * Shows colour choices as rows that pair a header icon tinted with each option's colour and the
 * option's title, and uses the same row in the closed spinner and in its drop-down. The rows come
 * from the list passed in, not from the superclass, so getCount reads that list.
 */
package app.subtasks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calsato.android.R;

import java.util.List;

/**
 * Each item in items must be a ColorOption, since getView casts every entry to read its colour and
 * title.
 */
public class ColorOptionAdapter
        extends ArrayAdapter {

    private final List items;
    private final Context context;

    public ColorOptionAdapter(Context context,
                              List items) {
        // The superclass gets only the row layout and no data, so its own item list stays empty
        // and the row count comes from getCount.
        super(context, R.layout.list_row_header);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Drop-down rows reuse getView, so the open list looks the same as the selected row.
        return getView(position, view, parent);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ColorOptionViewHolder viewHolder = new ColorOptionViewHolder();
        // A fresh row is inflated and its views are cached in the tag. A recycled row reads that
        // cached holder back, so findViewById runs once for each inflated row.
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_row_header, viewGroup, false);

            viewHolder.icon = view.findViewById(R.id.list_icon);
            viewHolder.label = view.findViewById(R.id.list_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ColorOptionViewHolder) view.getTag();
        }

        Drawable header = ContextCompat.getDrawable(context, R.drawable.ic_header_light_18dp);
        if (header != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other uses
            // of the same icon resource.
            header.mutate().setColorFilter(
                    ((ColorOption) items.get(position)).color,
                    PorterDuff.Mode.SRC_ATOP);
            viewHolder.icon.setImageDrawable(header);
        }
        viewHolder.label.setText(((ColorOption) items.get(position)).title);
        return view;
    }

    private static class ColorOptionViewHolder {
        ImageView icon;
        TextView label;
    }

    public static class ColorOption {

        public String title;
        public int color;
        public long id;

        public ColorOption(String title, int color, long id) {
            this.title = title;
            this.color = color;
            this.id = id;
        }
    }
}
