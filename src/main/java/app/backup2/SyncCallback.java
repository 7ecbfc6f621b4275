/*
 * Receives the final result of CloudSync.startSync.
 */
package app.backup2;

public interface SyncCallback {
    void onSuccess();
    void onFailure(String errorMsg);
}
