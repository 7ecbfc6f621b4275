/*
 * Bundles a key, an order string and request parameters, and refuses an empty order when built.
 */
package app.request;

import android.text.TextUtils;

public class AdRequest {

    private String key;
    private AdRequestParams params;
    private String order;

    public AdRequest(String key, String order, AdRequestParams params) {
        // TextUtils.isEmpty is true for null or "", which throws IllegalArgumentException; key and
        // params are not checked and may be null.
        if (!TextUtils.isEmpty(order)) {
            this.key = key;
            this.params = params;
            this.order = order;
        } else {
            throw new IllegalArgumentException("Please set ADRequestList.ORDER_NULL as param.");
        }


    }

    public AdRequestParams getParams() {
        return params;
    }

    public String getKey() {
        return key;
    }

    public String getOrder() {
        return order;
    }
}
