// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth, whose sign-in needs Firebase Authentication, not served): the sign-in Intent opens KickoffActivity, which signs one local account in; signOut signs the local FirebaseAuth stand-in out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";

    private static AuthUI instance;

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class AuthIntentBuilder<T extends AuthIntentBuilder<T>> {
        final List<String> providers = new ArrayList<>();
        boolean smartLockEnabled = true;
        int logo;
        int theme;
        String title = "";

        /**
         * Keeps duplicate providers, while the real builder rejects a provider that is set twice.
         */
        public T setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                providers.add(config.getProviderId());
            }
            return (T) this;
        }

        public T setIsSmartLockEnabled(boolean enabled) {
            smartLockEnabled = enabled;
            return (T) this;
        }

        public T setLogo(int logo) {
            this.logo = logo;
            return (T) this;
        }

        public T setTheme(int theme) {
            this.theme = theme;
            return (T) this;
        }

        /** The text the app shows above the sign-in choices. */
        public T setTitle(String title) {
            this.title = title;
            return (T) this;
        }

        /**
         * Builds an implicit Intent by action, while the real builder targets KickoffActivity
         * directly.
         */
        public Intent build() {
            return new Intent(ACTION_SIGN_IN)
                    .putStringArrayListExtra("providers", new ArrayList<>(providers))
                    .putExtra("smart_lock", smartLockEnabled)
                    .putExtra("logo", logo)
                    .putExtra("theme", theme)
                    .putExtra("title", title);
        }
    }

    public static final class SignInIntentBuilder extends AuthIntentBuilder<SignInIntentBuilder> {
    }
}
