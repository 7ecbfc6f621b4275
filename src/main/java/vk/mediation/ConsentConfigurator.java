/*
 * Pushes the user's ad consent status into the MyTarget privacy setting, and each of the three VK
 * adapters calls it during load. Two static fields remember whether consent was pushed and which
 * status was used. The SDK setting is only rewritten on the first call or when the status read
 * from AdUtils changes.
 */
package vk.mediation;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;
import com.my.target.common.MyTargetPrivacy;

import app.ads.AdUtils;

/**
 * Helper class for changing the data processing setting to disable personalized ads settings
 * according to the current user consent status.
 *
 */
public class ConsentConfigurator {
    public static final String CardAdapterClassName = VkNativeCardAdapter.class.getName();
    public static final String BannerAdapterClassName = VkNativeBannerAdapter.class.getName();
    public static final String InterstitialAdapterClassName = VkInterstitialAdapter.class.getName();

    private static boolean consentApplied = false;
    private static ConsentStatus appliedStatus = null;

    public static void applyUserConsent(Context context) {
        ConsentStatus status = AdUtils.getConsentStatus(context);
        if(!consentApplied || status != appliedStatus) {
            // Only NON_PERSONALIZED withholds consent; every other status, null included, grants
            // it.
            if (status == ConsentStatus.NON_PERSONALIZED) {
                MyTargetPrivacy.setUserConsent(false);
            }else{
                MyTargetPrivacy.setUserConsent(true);
            }
            appliedStatus = status;
            consentApplied = true;
        }
    }
}
