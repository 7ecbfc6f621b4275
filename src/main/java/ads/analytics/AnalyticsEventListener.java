/*
 * Callback contract that receives an event name plus one key/value pair.
 */
package ads.analytics;

public interface AnalyticsEventListener {

    public void onEvent(String name, String key, String value);
}
