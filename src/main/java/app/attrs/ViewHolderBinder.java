/*
 * Single callback that is handed a RecyclerView view holder to bind.
 */
package app.attrs;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderBinder {
    void bindViewHolder(RecyclerView.ViewHolder holder);
}
