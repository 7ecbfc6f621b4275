// Stand-in for the myTarget ad SDK (com.my.target): keeps the user's consent to personalised ads.
package com.my.target.common;

public class MyTargetPrivacy {
    private static boolean userConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
