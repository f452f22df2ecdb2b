package app.attrs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards each drag move to an ItemMoveListener and keeps no copy of the data. The listener must
 * reorder its own list.
 */
public class DragSwipeCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener callback;

    public DragSwipeCallback(ItemMoveListener callback) {
        this.callback = callback;
    }

    @Override
    public int k(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.t(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean y(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        callback.onItemMoved(source.D(), target.D());
        // Reports success after every forwarded move, so moves are never refused here.
        return true;
    }

    @Override
    public void B(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // No swipe
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public void A(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state counts as a start; the end is reported from c() instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onDragStarted();
            }
        }
        super.A(viewHolder, actionState);
    }

    @Override
    public void c(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.c(recyclerView, viewHolder);
        // onDragFinished fires only for holders implementing DragStateListener, after the super
        // call has run.
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnded();
            callback.onDragFinished();
        }
    }
}
