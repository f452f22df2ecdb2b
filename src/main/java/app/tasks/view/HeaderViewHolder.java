package app.tasks.view;

import android.view.View;
import android.widget.TextView;

import com.calsato.android.R;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

/**
 * Row holder for a header row (view type 0): a title over the task rows that follow.
 */
public class HeaderViewHolder extends AbstractDraggableSwipeableItemViewHolder {

    private final TextView title;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.headerTitle);
    }

    public void bind(String header) {
        title.setText(header);
    }

    @Override
    public View getSwipeableContainerView() {
        return itemView;
    }
}
