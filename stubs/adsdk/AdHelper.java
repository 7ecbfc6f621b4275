// Stand-in for the house-ad library's helper (ad privacy-policy notice and full-screen house ads from an ad server): no ad server can be reached, so no notice or ad is shown.
package adsdk;

import android.app.Activity;

public class AdHelper {

    /** A house-ad request: the ad server's address, its parameters and extra JSON, and whether the user may dismiss the ad. */
    public static class AdRequest {
        public String url;
        public String params;
        public String extraJson;
        public boolean cancelable;
    }

    /**
     * Shows the ad privacy-policy notice (naming where the policy can be found) when the ad
     * server asks for it; true when it is shown. The server cannot be asked, so it never is.
     */
    public static boolean checkPolicyShown(Activity activity, String policyLocation, boolean force) {
        return false;
    }

    /** Asks the ad server for a house ad and shows it; there is no answer, so nothing is shown. */
    public static void showRequest(Activity activity, AdRequest request) {
    }
}
