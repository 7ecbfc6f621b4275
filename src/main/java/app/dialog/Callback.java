/*
 * Callback interface with one no-argument method, for signalling that an action happened.
 */
package app.dialog;

public interface Callback {
    void onAction();
}
