/*
 * Filters and reorders a list of ad requests to follow a JSON array of channel names. Each of the
 * three parse methods covers its own group of request keys. Each one maps every array element to a
 * key, finds the matching request with findSource, and rebuilds the caller's list in the order of
 * the array. The list passed in is changed in place and also returned, so the caller may use
 * either reference.
 */
package app.ads2;

import android.text.TextUtils;

import app.ads.AdsInitializer;
import app.legacy.LegacySourceKind;
import app.request.AdRequest;
import ads.audience.init.AudienceNetworkInit;
import adapter.smaato.SmaatoSdkInitializer;
import vk.mediation.ConsentConfigurator;

import java.util.ArrayList;

import org.json.JSONArray;

public class SourceParser {

    /**
     * Handles the first key group. A null or empty argument returns sources as it is, without
     * parsing anything.
     */
    public static ArrayList<AdRequest> parseGroupOne(String args, ArrayList<AdRequest> sources) {
        if (args != null && !args.equals("")) {
            try {
                // A malformed array throws here and is caught below. Because sources is cleared
                // only after the loop finishes, a failure at any point leaves the caller's list
                // unchanged.
                JSONArray jsonData = new JSONArray(args);
                // Matches are collected in a separate list so the original stays intact until
                // every element has been resolved.
                ArrayList<AdRequest> listA = new ArrayList<>();
                for (int i = 0; i < jsonData.length(); i++) {
                    AdRequest adRequest = null;
                    // Each element is compared against a fixed sequence of channel names, and the
                    // first branch that matches picks a key. Every lookup passes an empty order,
                    // so findSource only accepts requests whose order is also empty.
                    String tpcChannel = jsonData.getString(i);
                    if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.firstClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.firstClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.firstClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.secondClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.secondClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.secondClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AudienceNetworkInit.intercourseChartDataClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AudienceNetworkInit.intercourseChartDataClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AudienceNetworkInit.serviceClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AudienceNetworkInit.serviceClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(ConsentConfigurator.BannerAdapterClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(SmaatoSdkInitializer.bannerAdapterName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(SmaatoSdkInitializer.nativeBannerAdapterName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(LegacySourceKind.bannerSourceName, "", sources);
                    }
                    // Names that match no branch, and keys with no request in sources, are
                    // skipped, so the result can be shorter than the array. For example, with
                    // sources [X, Y, Z] and an array that resolves to Z and then X, the list
                    // becomes [Z, X] and Y is dropped. A repeated name adds the same request
                    // twice.
                    if (adRequest != null) {
                        listA.add(adRequest);
                    }
                }
                // listA holds its own references to the found requests, so clearing sources first
                // does not lose them. Refilling the same list object keeps every holder of that
                // reference in sync.
                sources.clear();
                sources.addAll(listA);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sources;
    }


    /**
     * Same flow as parseGroupOne, but over the second key group. Null or empty input returns
     * sources untouched, and a parse failure leaves the list as it was.
     */
    public static ArrayList<AdRequest> parseGroupTwo(String sets, ArrayList<AdRequest> sources) {
        if (sets != null && !sets.equals("")) {
            try {
                JSONArray jsonData = new JSONArray(sets);
                ArrayList<AdRequest> listA = new ArrayList<>();
                for (int i = 0; i < jsonData.length(); i++) {
                    AdRequest adRequest = null;
                    String tpcChannel = jsonData.getString(i);
                    if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.fourthClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.fourthClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.fourthClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AudienceNetworkInit.providerClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AudienceNetworkInit.providerClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(SmaatoSdkInitializer.interstitialAdapterName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(ConsentConfigurator.InterstitialAdapterClassName, "", sources);
                    }
                    if (adRequest != null) {
                        listA.add(adRequest);
                    }
                }
                sources.clear();
                sources.addAll(listA);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sources;
    }

    /**
     * Same flow as parseGroupOne, but over the third key group. Unmatched names are dropped, and
     * the list is rebuilt in array order only if the whole loop succeeds.
     */
    public static ArrayList<AdRequest> parseGroupThree(String sets, ArrayList<AdRequest> sources) {
        if (sets != null && !sets.equals("")) {
            try {
                JSONArray jsonData = new JSONArray(sets);
                ArrayList<AdRequest> listA = new ArrayList<>();
                for (int i = 0; i < jsonData.length(); i++) {
                    AdRequest adRequest = null;
                    String tpcChannel = jsonData.getString(i);

                    if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.thirdClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.thirdClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AdsInitializer.thirdClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AudienceNetworkInit.activityClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(AudienceNetworkInit.activityClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(ConsentConfigurator.CardAdapterClassName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(SmaatoSdkInitializer.nativeCardAdapterName, "", sources);
                    } else if (tpcChannel.equals("")) {
                        adRequest = findSource(LegacySourceKind.nativeSourceName, "", sources);
                    }
                    if (adRequest != null) {
                        listA.add(adRequest);
                    }
                }
                sources.clear();
                sources.addAll(listA);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sources;
    }

    /**
     * Scans sources in list order and returns the first request whose key equals key and whose
     * order fits. An order fits when both sides are empty (null or "" per TextUtils.isEmpty) or
     * when both are non-empty and equal. A request with the right key but the wrong order is
     * passed over and the scan continues. Returns null when nothing fits.
     */
    public static AdRequest findSource(String key, String order, ArrayList<AdRequest> sources) {
        for (AdRequest adRequest : sources) {
            // A request whose getKey returns null throws NullPointerException here. Inside the
            // parse methods that exception is caught, and the list is left unchanged.
            if (adRequest.getKey().equals(key)) {
                if (TextUtils.isEmpty(order) && TextUtils.isEmpty(adRequest.getOrder())) {
                    return adRequest;
                }
                if (!TextUtils.isEmpty(order) && !TextUtils.isEmpty(adRequest.getOrder()) && (order.equals(adRequest.getOrder()))) {
                    return adRequest;
                }
                if (!TextUtils.isEmpty(order) && !TextUtils.isEmpty(adRequest.getOrder()) && "".equals(adRequest.getOrder())) {
                    return adRequest;
                }
            }
        }
        return null;
    }
}
