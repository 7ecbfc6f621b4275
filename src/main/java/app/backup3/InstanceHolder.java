/*
 * Lazily creates one shared InstanceHolder; getInstance is synchronized, so concurrent first calls
 * build only one.
 */
package app.backup3;

public class InstanceHolder {
    private static InstanceHolder instanceHolder = null;

    private InstanceHolder(){

    }

    public static synchronized InstanceHolder getInstance() {
        if (instanceHolder == null) {
            instanceHolder = new InstanceHolder();
        }
        return instanceHolder;
    }
}
