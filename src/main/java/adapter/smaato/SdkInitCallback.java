/*
 * Receives whether the shared ad SDK finished initializing successfully.
 */
package adapter.smaato;

public interface SdkInitCallback {
    public void onInitResult(boolean success);
}
