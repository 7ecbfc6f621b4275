// Stand-in for FirebaseUI's sign-in screen (firebase-ui-auth, not served): signs the local FirebaseAuth stand-in in with one local account and returns RESULT_OK, as a finished sign-in does.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class KickoffActivity extends Activity {

    static final String LOCAL_ACCOUNT = "user@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(LOCAL_ACCOUNT, "");
        ArrayList<String> providers = getIntent().getStringArrayListExtra("providers");
        Intent result = new Intent().putExtra("provider",
                providers != null && !providers.isEmpty() ? providers.get(0) : "password");
        setResult(RESULT_OK, result);
        finish();
    }
}
