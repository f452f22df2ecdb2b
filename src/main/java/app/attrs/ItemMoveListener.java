/*
 * Receives each position swap during a drag, then one end-of-drag signal.
 */
package app.attrs;

public interface ItemMoveListener {
    void onItemMoved(int fromPosition, int toPosition);
    void onDragFinished();
}
