package app.subtasks;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ItemMoveListener;
import app.attrs.ViewHolderBinder;
import app.tasks.view.ReorderViewHolder;

import com.calsato.android.R;

/**
 * Base of the list reorder adapters: one ReorderViewHolder row per list, dragged by its handle.
 * Touching a handle hands the row to the binder, which starts the drag; each step of the drag
 * comes back through onItemMove, and startLoad saves the new order.
 */
public abstract class ReorderableAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    private final ViewHolderBinder binder;

    protected ReorderableAdapter(ViewHolderBinder binder) {
        this.binder = binder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReorderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reorder, parent, false));
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindItem(ReorderViewHolder holder, int position) {
        holder.handle.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                binder.bindViewHolder(holder);
            }
            return false;
        });
    }

    /**
     * Saves the order. The base has nothing to save.
     */
    public void startLoad() {
    }

    public void onItemMove(int fromPosition, int toPosition) {
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        onItemMove(fromPosition, toPosition);
    }

    @Override
    public void onDragFinished() {
    }
}
