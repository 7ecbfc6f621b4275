/*
 * Holds a request name and a Bundle of extras.
 */
package app.request;

import android.os.Bundle;

public class AdRequestParams {

    private String name = "";
    private Bundle extras = null;

    public AdRequestParams(String mName) {
        this.name = mName;
        extras = new Bundle();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same Bundle each time, so callers add extras by writing into it.
     */
    public Bundle getExtras() {
        return extras;
    }
}
