// Stand-in for the ad mediation library's base of an ad network adapter (adapters are named by class in AdRequests; this stand-in library never loads them).
package app.request.adapter;

import android.app.Activity;

import app.request.AdRequest;

public abstract class BaseAdapter {
    /** Guards an adapter's ad objects between its load callbacks and destroy. */
    protected final Object lock = new Object();

    public abstract void load(Activity activity, AdRequest adRequest, AdListener.AdEventCallback callback);

    public abstract void destroy(Activity activity);

    /** Names the adapter and its ad id in logs. */
    public abstract String getAdapterInfo();

    /** An ad id shortened for logs: its last four characters. */
    protected String formatId(String id) {
        if (id == null) {
            return "null";
        }
        return id.length() <= 4 ? id : "..." + id.substring(id.length() - 4);
    }
}
