/*
 * Constructing this runs handleAdDisabled straight away. That method checks AdForceGate and, only
 * when showing is not forced, calls RandomTokenC.constantToken and discards the result.
 * errorString is never read.
 */
package app.sources.models;

import android.content.Context;

import app.sources.ids.AdForceGate;
import app.sources.ids.RandomTokenC;

public class AdDisabledHandlerB {

    public AdDisabledHandlerB(Context context, String param){
        handleAdDisabled(context, param);
    }

    public void handleAdDisabled(Context context, String errorString)
    {
        if (!AdForceGate.shouldForceShow(context)) {
            RandomTokenC.constantToken();
        }
    }

}
