/*
 * Decides whether caller-supplied values should be kept. It combines a hardwired switch with a
 * boolean setting that is read once through AdUtils and cached in a static field. Because
 * isAlwaysEnabled returns true, shouldForceShow currently answers true without ever reading the
 * setting.
 */
package app.sources.ids;

import android.content.Context;

import app.ads.AdUtils;

public class AdForceGate {

    // 0 not read yet, 1 true and -1 false
    private static int cachedForceShow = 0;

    /**
     * Reads the setting only while the cache is still 0. If getBoolean throws, the cache stays 0,
     * this call returns false, and the next call tries again.
     */
    private static boolean readForceShowFlag(Context context){
        if(cachedForceShow == 0) {
            try{
                boolean isAdForceAppShow = AdUtils.getBoolean(context, "ad_force_show", false);

                if (isAdForceAppShow) {
                    cachedForceShow = 1;
                } else {
                    cachedForceShow = -1;
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return  (cachedForceShow == 1);
    }

    /**
     * The hardwired check short-circuits, so readForceShowFlag runs only if isAlwaysEnabled
     * returns false.
     */
    public static boolean shouldForceShow(Context context){
        boolean alwaysShow = isAlwaysEnabled();
        if(alwaysShow){
            return true;
        }
        return readForceShowFlag(context);
    }

    private static boolean isAlwaysEnabled() {
        return true;
    }
}
