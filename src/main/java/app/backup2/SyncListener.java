/*
 * Carries one sync step's result within CloudSync to its wrapping listener.
 */
package app.backup2;

public interface SyncListener {
    void onSuccess();
    void onFailure(String errorMsg);
}
