// Stand-in for a part of the Soma ad SDK that the tree lacks: its debug log.
package net.galdelio.ad.api.utils;

import android.util.Log;

public class SomaLogger {

    public static void d(String message) {
        Log.d("Soma", message);
    }
}
