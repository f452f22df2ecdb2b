/*
 * Holds one row of a list-reorder screen and binds either a SubTaskList or a TaskList to it with
 * the same steps: title, background color and a tinted icon. Each bind stores the normal and drag
 * background colors so the drag callbacks can swap the row background. Before any bind, both
 * colors are 0. The handle view is public so callers can reach it.
 */
package app.tasks.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.DragStateListener;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.TaskList;
import com.calsato.android.utils.Utils;

public class ReorderViewHolder extends RecyclerView.ViewHolder implements DragStateListener {

    public ImageView handle;
    private final TextView titleText;
    private final ImageView icon;
    private final LinearLayout container;
    private final String tag = "appReorderViewHolder";
    /**
     * Both colors are set by each bind and read by onDragStarted and onDragEnded.
     */
    private int highlightNormal;
    private int highlightDrag;

    public ReorderViewHolder(View view) {
        super(view);
        titleText = view.findViewById(R.id.reorderTitle);
        icon = view.findViewById(R.id.reorderImage);
        handle = view.findViewById(R.id.reorderHandle);
        container = view.findViewById(R.id.reorderContainer);
    }

    @Override
    public void onDragStarted() {
        container.setBackgroundColor(highlightDrag);
    }

    @Override
    public void onDragEnded() {
        container.setBackgroundColor(highlightNormal);
    }

    /**
     * highlightDrag is the theme list background and highlightNormal is the list's highlight over
     * it. The row is painted with highlightNormal at bind and switches to highlightDrag while it
     * is dragged.
     */
    public void bindSubTaskList(Context context, SubTaskList list) {
        // The theme list background is resolved on every bind, so the highlight is derived against
        // the current theme.
        int highlightColor = Utils.resolveThemeAttrData(context, R.attr.attrListBgColor);
        highlightDrag = highlightColor;
        highlightNormal = list.getHighlightColor(highlightDrag);

        titleText.setText(list.getTitle());

        container.setBackgroundColor(highlightNormal);

        int resId;
        // A filtered list takes the auto icon even when it is also shared, and only plain lists
        // get the reorder icon.
        if (list.isFilteredList()) {
            resId = R.drawable.ic_auto_awesome_grey_18dp;
        } else if (list.isShared()) {
            resId = R.drawable.ic_share_grey_18dp;
        } else {
            resId = R.drawable.ic_reorder_lists_24dp;
        }

        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // If the drawable fails to load, the icon keeps whatever image it showed before, which for
        // a recycled row is the previous list's icon.
        if (drawable != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource.
            drawable.mutate().setColorFilter(list.getColor(), PorterDuff.Mode.SRC_ATOP);
            icon.setImageDrawable(drawable);
        }
    }

    /**
     * Performs the same steps as bindSubTaskList on a TaskList, so its colors and icon choice
     * follow the same rules.
     */
    public void bindTaskList(Context context, TaskList list) {
        int highlightColor = Utils.resolveThemeAttrData(context, R.attr.attrListBgColor);
        highlightDrag = highlightColor;
        highlightNormal = list.getHighlightColor(highlightDrag);

        titleText.setText(list.getTitle());

        container.setBackgroundColor(highlightNormal);

        int resId;
        if (list.isFilteredList()) {
            resId = R.drawable.ic_auto_awesome_grey_18dp;
        } else if (list.isShared()) {
            resId = R.drawable.ic_share_grey_18dp;
        } else {
            resId = R.drawable.ic_reorder_lists_24dp;
        }

        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.mutate().setColorFilter(list.getColor(), PorterDuff.Mode.SRC_ATOP);
            icon.setImageDrawable(drawable);
        }
    }
}
