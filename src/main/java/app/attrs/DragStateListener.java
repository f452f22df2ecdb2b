package app.attrs;

/**
 * Interface for ViewHolders that need to respond to drag state changes.
 */
public interface DragStateListener {
    /**
     * Start fires for any non-idle action state; end fires after the view is cleared.
     */
    void onDragStarted();
    void onDragEnded();
}
