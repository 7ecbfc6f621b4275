/*
 * Reports whether any network known to the ConnectivityManager is connected, scanning the networks
 * and returning true at the first connected one.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context appContext) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // getAllNetworks only exists from API 21 (Lollipop), so older devices scan the
                // getAllNetworkInfo array instead.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    NetworkInfo[] nets = connectivityManager.getAllNetworkInfo();
                    if (nets == null) return false;
                    for (int i = 0; i < nets.length; i++) {
                        if (nets[i] != null)
                            if (nets[i].isConnected()) {
                                return true;
                            }
                    }
                } else {
                    Network[] nets = connectivityManager.getAllNetworks();
                    if (nets == null) return false;
                    for (int i = 0; i < nets.length; i++) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(nets[i]);
                        if (networkInfo != null)
                            if (networkInfo.isConnected()) {
                                return true;
                            }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while querying is printed and then treated as no connection, so
            // the method falls through to false.
            e.printStackTrace();
        }

        // Also reached when the service is null, when the array is null or empty, or when no entry
        // is connected.
        return false;
    }
}
