// Stand-in for a part of the Soma ad SDK that the tree lacks: its ad server calls. No ad server can be reached, so every ad request answers "no fill" and no tracker is called.
package net.galdelio.ad.api.utils;

import android.content.Context;

import net.galdelio.ad.api.listener.NetRequestListener;

public class SomaHttpFunction {

    public static void request(Context context, String params, NetRequestListener listener) {
        if (listener != null) {
            listener.onError("no fill");
        }
    }

    /** Calls a tracker URL and gives the HTTP status; -1, as no tracker is called. */
    public static int getRespCodeFromUrl(String url) {
        return -1;
    }
}
