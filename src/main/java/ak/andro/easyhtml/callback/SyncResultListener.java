/*
 * Callbacks reporting whether a backup or restore finished successfully.
 */
package ak.andro.easyhtml.callback;

public interface SyncResultListener {
    void onBackupComplete(boolean isSuccess);
    void onRestoreComplete(boolean isSuccess);
}
