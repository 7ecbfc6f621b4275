// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served): the locally signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Always null in this stub; Firebase gives the user's profile photo URL when one is set.
     */
    public Uri getPhotoUrl() {
        return null;
    }

    public String getProviderId() {
        return "firebase";
    }
}
