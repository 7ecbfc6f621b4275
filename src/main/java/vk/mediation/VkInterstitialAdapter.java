/*
 * Adapts a MyTarget InterstitialAd to the mediation interstitial interface. load checks its
 * arguments and the mute state, applies consent, and builds the ad from the slot name parsed as an
 * integer id. It then attaches a listener that relays SDK events to the mediation callback and
 * logs them to AdAnalytics. The adLoaded flag, set in onLoad and cleared in onDismiss, gates
 * isReady and show together with a non-null ad. destroy detaches the listener, destroys the ad and
 * drops the reference.
 */
package vk.mediation;

import android.app.Activity;
import android.view.View;

import com.my.target.ads.InterstitialAd;

import app.request.AdError;
import app.request.AdRequest;
import app.request.AdRequestParams;
import app.request.adapter.AdListener;
import app.request.adapter.BaseInterstitialAdapter;
import ads.mediation.core.analytics.AdAnalytics;
import app.ads.AdUtils;

public class VkInterstitialAdapter extends BaseInterstitialAdapter {
    AdRequestParams slotConfig;
    String slotId;
    InterstitialAd interstitialAd;
    /**
     * Read with interstitialAd by isReady and show; set only in onLoad and cleared in onDismiss.
     */
    boolean adLoaded = false;

    /**
     * Metoda, która wywoła żądanie reklamy. Ta metoda powinna zawsze zwrócić jakiś rezultat lub
     * wywołać błąd ładowania dla metody eventListener, w celu poinformowania managera mediacji o
     * stanie żądania reklamy.
     * @param activity  (może być null)
     * @param adRequest (nie może być null)
     * @param eventListener (nie może być null)
     */
    @Override
    public void load(final Activity activity, AdRequest adRequest, final AdListener.AdEventCallback eventListener) {
        AdAnalytics.getInstance().log(activity,"VKInterstitial:load");
        // Every argument and the request params must be present; otherwise the else branch reports
        // a failure, or throws when there is no listener to report to.
        if (activity != null && adRequest != null && adRequest.getParams() != null && eventListener != null) {
            // Muted devices are refused before consent is applied or any SDK object exists.
            if (AdUtils.isMuted(activity)) {
                eventListener.onAdLoadFailed(activity, new AdError("VKInterstitial:not support mute!"));
                return;
            }
            ConsentConfigurator.applyUserConsent(activity);
            slotConfig = adRequest.getParams();

            try {
                slotId = slotConfig.getName();
                // The slot name must be a decimal integer, e.g. "123456"; a non-numeric name makes
                // parseInt throw NumberFormatException, which the catch below turns into a load
                // failure.
                interstitialAd  = new InterstitialAd(Integer.parseInt(slotConfig.getName()), activity.getApplicationContext());

                interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {

                    @Override
                    public void onClick(InterstitialAd interstitialAd) {

                        if (eventListener != null) {
                            eventListener.onAdClicked(activity);
                        }
                        AdAnalytics.getInstance().log(activity,"VKInterstitial:onClick");
                    }

                    @Override
                    public void onDismiss(InterstitialAd interstitialAd) {
                        // Clearing the flag makes isReady false once the ad closes, so the same ad
                        // is not offered for showing again.
                        adLoaded = false;
                        if(eventListener != null){
                            eventListener.onAdClosed(activity);
                        }
                        AdAnalytics.getInstance().log(activity,"VKInterstitial:onDismiss");
                    }

                    @Override
                    public void onDisplay(InterstitialAd interstitialAd) {
                        AdAnalytics.getInstance().log(activity,"VKInterstitial:onDisplay");
                        if(eventListener != null){
                            eventListener.onAdDisplayed(activity);
                        }
                    }

                    @Override
                    public void onLoad(InterstitialAd interstitialAd) {
                        if(eventListener != null) {
                            // Marks the ad ready for show; no view is handed over because show()
                            // displays the ad through the SDK.
                            adLoaded = true;
                            eventListener.onAdLoaded(activity, (View) null);
                        }
                        AdAnalytics.getInstance().log(activity,"VKInterstitial:onLoad");
                    }

                    @Override
                    public void onNoAd(String reason, InterstitialAd interstitialAd) {
                        if(eventListener != null){
                            eventListener.onAdLoadFailed(activity,new AdError("VKInterstitial:onAdFailedToLoad errorCode:"+reason));
                        }
                        AdAnalytics.getInstance().log(activity,"VKInterstitial:onNoAd");
                    }

                    @Override
                    public void onVideoCompleted(InterstitialAd interstitialAd) {
                        AdAnalytics.getInstance().log(activity,"VKInterstitial:onVideoCompleted");
                    }
                });

                // The outcome is delivered later through onLoad or onNoAd rather than returned
                // here.
                interstitialAd.load();

            }catch (Throwable tr){
                if(eventListener != null){
                    eventListener.onAdLoadFailed(activity, new AdError("VKInterstitial:load exception, please check log"));
                }
                AdAnalytics.getInstance().logThrowable(activity,tr);
            }
        } else {
            if(eventListener == null) {
                // Without a listener the failure cannot be reported, so it is thrown to the caller
                // instead.
                throw new IllegalArgumentException("VKInterstitial:Please check MediationListener is right.");
            }
            eventListener.onAdLoadFailed(activity, new AdError("VKInterstitial:Please check params is right."));
        }

    }

    /**
     * Metoda zwracająca status gotowości ustawiający czy reklama jest gotowa do wyświetlenia
     * @return zwraca true jeśli reklama jest gotowa, w przeciwnym razie zwraca wartość false.
     */
    @Override
    public synchronized boolean isReady() {
        return interstitialAd != null && adLoaded;
    }

    /**
     * Metoda uruchomiana w celu wyświetlenia reklamy.
     * @param activity
     * @param showCallback
     */
    @Override
    public synchronized void show(Activity activity, ShowCallback showCallback) {
        boolean result = false;
        try{
            // Shows only a loaded ad; if show throws, the trace is printed and result stays false.
            if (interstitialAd != null && adLoaded) {
                interstitialAd.show();
                result = true;
            }
        }catch (Throwable tr){
            tr.printStackTrace();
        }
        if(showCallback != null) {
            // The callback gets true only when show() was called and returned normally.
            showCallback.onResult(result);
        }
    }

    /**
     * Metoda zostanie wywołana podczas uruchamiania interfejsu API usunięcia reklamy.
     * @param activity (może być null)
     */
    @Override
    public synchronized void destroy(Activity activity) {
        try{
            if (interstitialAd != null) {
                // The listener is cleared before the ad is destroyed, and the nulled reference
                // makes isReady return false.
                interstitialAd.setListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
            }
            AdAnalytics.getInstance().log(activity,"VKInterstitial:destroy");
        }catch (Throwable e){
            AdAnalytics.getInstance().logThrowable(activity,e);
        }
    }

    /**
     * Metoda zwracająca informację na temat systemu adaptera.
     * @return
     */
    @Override
    public String getAdapterInfo() {
        // slotId stays null until a load gets as far as reading the slot name.
        return "VKInterstitial@" + formatId(slotId);
    }
}
