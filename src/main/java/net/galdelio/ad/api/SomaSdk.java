/*
 * A process-wide singleton whose static fields hold the ad request settings: publisher ID, COPPA
 * and GDPR flags, language tag, user agent and advertising ID. initSdk stores the application
 * context, publisher ID and listener, builds the language tag, then reads the user agent. If the
 * user agent is present, it requests the advertising ID and reports success or failure through the
 * shared listener wrapper. getCommonRequetParams joins these values into a query-string fragment,
 * so it gives complete values only after initialisation succeeds; before that, StringBuffer
 * appends null IDs as "null".
 */
package net.galdelio.ad.api;

import android.content.Context;
import android.text.TextUtils;

import net.galdelio.ad.api.listener.InitResultListener;
import net.galdelio.ad.api.listener.SomaListenerWrapper;
import net.galdelio.ad.api.utils.SomaCallbackOne;
import net.galdelio.ad.api.utils.SomaUtils;

public class SomaSdk {
    private static String mGoogleAdID;
    private static boolean enableCOPPA;
    private static boolean enableGDPR;
    private static String lang;
    private static String mPubID;
    private static SomaSdk sInstance;
    private static SomaListenerWrapper somaListenerWrapper;
    private static String mUserAgent;
    private Context mContext;


    private SomaSdk() {

    }

    /**
     * Returns null until instance() has run, and the context itself stays null until initSdk sets
     * it.
     */
    public static Context context() {
        if (sInstance != null) {
            return sInstance.getContext();
        }
        return null;
    }

    /**
     * Produces a fragment that starts with "&", such as
     * "&pub=P&googleadid=G&androidid=A&bundle=B&coppa=0&gdpr=1&lang=en-US", ready to append to an
     * existing query. The lang pair is left out when no language tag was built.
     */
    public static String getCommonRequetParams() {
        StringBuffer sb = new StringBuffer();
        sb.append("&pub=").append(SomaSdk.getPubID());
        sb.append("&googleadid=").append(SomaSdk.getGoogleAdID());
        sb.append("&androidid=").append(SomaUtils.getAndroidID());
        sb.append("&bundle=").append(SomaUtils.getPackageName());
        sb.append("&coppa=").append(isEnableCOPPA());
        sb.append("&gdpr=").append(isEnableGDPR());
        if (!TextUtils.isEmpty(lang)) {
            sb.append("&lang=").append(lang);
        }
        return sb.toString();
    }

    private Context getContext() {
        return mContext;
    }

    public static String getGoogleAdID() {
        return mGoogleAdID;
    }

    public static String getPubID() {
        return mPubID;
    }

    /**
     * Created lazily on first use, so the listener set in initSdk and the failure or success
     * reports all go through this one wrapper.
     */
    public static SomaListenerWrapper getSomaListenerWrapper() {
        if (somaListenerWrapper == null) {
            somaListenerWrapper = new SomaListenerWrapper();
        }
        return somaListenerWrapper;
    }

    public static String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Synchronised so that concurrent first calls create a single instance.
     */
    public static synchronized SomaSdk instance() {
        if (sInstance == null) {
            sInstance = new SomaSdk();
        }
        return sInstance;
    }

    /**
     * The flags are sent as 0 or 1 in the request parameters.
     */
    public static int isEnableCOPPA() {
        return enableCOPPA ? 1 : 0;
    }

    public static int isEnableGDPR() {
        return enableGDPR ? 1 : 0;
    }

    /**
     * This instance method writes a static field, so the setting applies process-wide.
     */
    public void enableCOPPA(boolean coppa) {
        enableCOPPA = coppa;
    }

    public void enableGDPR(boolean gdpr) {
        enableGDPR = gdpr;
    }

    private void getUserAgentAndGaid() {
        getUserAgentString();
        // An empty user agent ends initialisation with a failure, and the advertising ID is then
        // never requested.
        if (TextUtils.isEmpty(mUserAgent)) {
            getSomaListenerWrapper().onInitFailed("Init Failed: UserAgent is empty!");
        } else {
            // Success is reported only when the advertising ID delivered to the callback is
            // non-empty.
            SomaUtils.getGoogleADId(context(), new SomaCallbackOne<String>() {
                public void run(String gaid) {
                    mGoogleAdID = gaid;
                    if (TextUtils.isEmpty(mGoogleAdID)) {
                        getSomaListenerWrapper().onInitFailed("Init Failed: GAID is empty!");
                    } else {
                        getSomaListenerWrapper().onInitSuccess();
                    }
                }
            });
        }
    }

    private void getUserAgentString() {
        mUserAgent = SomaUtils.getUserAgent(context());
    }

    public void initSdk(Context context, String pubID, InitResultListener initResultListener) {
        // Keeps the application context rather than the one passed in.
        mContext = context.getApplicationContext();
        mPubID = pubID;
        getSomaListenerWrapper().setInitResultListener(initResultListener);
        StringBuffer sb = new StringBuffer("");
        // Builds a tag such as "en-US", which stays empty if either the language or the country is
        // missing.
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        String country = mContext.getResources().getConfiguration().locale.getCountry();
        if (!(TextUtils.isEmpty(language) || TextUtils.isEmpty(country))) {
            sb.append(language).append("-").append(country);
        }
        lang = sb.toString();
        // This must come after mContext is set, because the user-agent and advertising-ID lookups
        // read it through context().
        getUserAgentAndGaid();
    }
}
