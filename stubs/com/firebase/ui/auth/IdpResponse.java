// Stand-in for FirebaseUI's IdpResponse (firebase-ui-auth, not served): the provider named in a sign-in result Intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private final String providerType;

    private IdpResponse(String providerType) {
        this.providerType = providerType;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra("provider")) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra("provider"));
    }

    public String getProviderType() {
        return providerType;
    }
}
