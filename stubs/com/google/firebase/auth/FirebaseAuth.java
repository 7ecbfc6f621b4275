// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): no user is signed in until code signs one in; the signed-in account is kept in the app's data (as Firebase keeps it) until sign-out; nothing leaves the process.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Firebase finds the app's context through FirebaseApp; the stand-in asks the process for it. */
    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public synchronized FirebaseUser getCurrentUser() {
        SharedPreferences store = store();
        String uid = store.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid, store.getString("name", null), store.getString("email", null));
    }

    /** Signs in locally; the same e-mail always gives the same uid. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        final FirebaseUser user = new FirebaseUser(
                UUID.nameUUIDFromBytes(email.getBytes()).toString().replace("-", ""),
                email.contains("@") ? email.substring(0, email.indexOf('@')) : email, email);
        store().edit().putString("uid", user.getUid()).putString("name", user.getDisplayName())
                .putString("email", email).commit();
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        store().edit().clear().commit();
    }
}
