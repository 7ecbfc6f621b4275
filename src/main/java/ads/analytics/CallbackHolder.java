/*
 * Holds one process-wide listener that logSelectContent notifies before logging.
 */
package ads.analytics;

public class CallbackHolder {

    public static AnalyticsEventListener sharedCallback = null;
}
