package ak.andro.easyhtml.callback;

/**
 * Interface for listening to sync request events.
 */
public interface SyncRequestListener {

    /**
     * Called when the user confirms a sync request.
     */
    void onSyncRequested();
}
