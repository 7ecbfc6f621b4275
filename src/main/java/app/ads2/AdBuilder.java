/*
 * Builds ordered lists of AdRequest entries, one entry per ad source, for three kinds of slot:
 * native lists with a root layout, cover-style native lists, and fullscreen positions. Each public
 * builder passes a fixed position tag and per-source id holders to one of three private builders.
 * Each private builder wraps every id in an AdRequestParams, adds shared extras such as layout ids
 * or the child flag, and appends an AdRequest naming an adapter class and a tier string. Once the
 * list is filled, a source key goes to a SourceParser group method together with the list; the key
 * is the caller's own or, when empty, is looked up for the position. getPublisherId stands apart
 * and maps the region value to one publisher id.
 */
package app.ads2;

import android.content.Context;
import android.text.TextUtils;

import app.ads.AdsInitializer;
import app.request.AdRequest;
import app.request.AdRequestParams;
import app.sources.ids.AdForceGate;
import app.sources.ids.RandomTokenA;
import app.sources.models.AdDisabledHandlerA;
import app.sources.models.AdDisabledHandlerB;
import app.sources.models.AdDisabledHandlerC;
import app.sources.models.IdTriple;
import app.sources.models.SingleValueA;
import app.sources.models.SingleValueB;
import app.sources.models.StringHolder;
import app.sources.models.TokenTriple;
import app.sources.models.TransformedValueA;
import app.sources.models.TransformedValueB;
import app.sources.models.TransformedValueC;
import app.sources.models.ValuePairA;
import app.sources.models.ValuePairB;
import app.sources.models.ValuePairC;
import app.ads.AdUtils;
import ads.audience.init.AudienceNetworkInit;
import adapter.smaato.SmaatoSdkInitializer;
import app.legacy.LegacySourceKind;
import vk.mediation.ConsentConfigurator;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields, so each call builds a new list and new params objects
 * and no state carries over between calls.
 */
public class AdBuilder {

    // Publisher id chosen by the region value; unknown values fall back to the first one
    public static String getPublisherId(Context context) {
        switch (AdUtils.getRegion(context)) {
            default:
            case 0:

                return "pub-0000000000000001";
            case 1:

                return "pub-0000000000000002";
            case 2:

                return "pub-0000000000000003";
        }
    }

    /**
     * Passes -1 as iconSize, which buildNativeAdList treats as unset, so the Audience Network
     * entry gets no icon_size extra.
     */
    public static ArrayList<AdRequest> buildReportListDefault(Context context, int layoutId, int rootLayoutId, String sourceKey) {
        return buildReportList(context, layoutId, rootLayoutId, sourceKey, -1);
    }

    /**
     * Fullscreen list for the I_Insight position. The argument order must match
     * buildFullscreenAdList: the first IdTriple becomes the h entry, the second the m entry and
     * the last the r entry.
     */
    public static ArrayList<AdRequest> buildInsightAds(Context context, String sourceKey, boolean forChild) {
        return buildFullscreenAdList(context,
                sourceKey,
                forChild,
                new StringHolder("I_Insight"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000001", "ca-app-pub-0000000000000002/0000000001", "ca-app-pub-0000000000000003/0000000001"),
                new TransformedValueA(context, "000000000000000_000000000000001"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000002", "ca-app-pub-0000000000000002/0000000002", "ca-app-pub-0000000000000003/0000000002"),
                new SingleValueA(context, "000001"),
                new AdDisabledHandlerA(context, "xxxxxxxxx1"),
                new ValuePairA(context, "000000001", "0000000001"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000003", "ca-app-pub-0000000000000002/0000000003", "ca-app-pub-0000000000000003/0000000003"));
    }

    /**
     * Same shape as buildInsightAds, with its own position tag and ids. The SingleValueA,
     * AdDisabledHandlerA and ValuePairA arguments are identical in every fullscreen builder in
     * this class.
     */
    public static ArrayList<AdRequest> buildSplashAds(Context context, String sourceKey, boolean forChild) {
        return buildFullscreenAdList(context,
                sourceKey,
                forChild,
                new StringHolder("I_Splash"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000004", "ca-app-pub-0000000000000002/0000000004", "ca-app-pub-0000000000000003/0000000004"),
                new TransformedValueA(context, "000000000000000_000000000000002"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000005", "ca-app-pub-0000000000000002/0000000005", "ca-app-pub-0000000000000003/0000000005"),
                new SingleValueA(context, "000001"),
                new AdDisabledHandlerA(context, "xxxxxxxxx1"),
                new ValuePairA(context, "000000001", "0000000001"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000006", "ca-app-pub-0000000000000002/0000000006", "ca-app-pub-0000000000000003/0000000006"));
    }

    /**
     * Fullscreen list for the I_Tips position, built the same way as the splash and insight lists.
     */
    public static ArrayList<AdRequest> buildTipsAds(Context context, String sourceKey, boolean forChild) {
        return buildFullscreenAdList(context,
                sourceKey,
                forChild,
                new StringHolder("I_Tips"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000007", "ca-app-pub-0000000000000002/0000000007", "ca-app-pub-0000000000000003/0000000007"),
                new TransformedValueA(context, "000000000000000_000000000000003"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000008", "ca-app-pub-0000000000000002/0000000008", "ca-app-pub-0000000000000003/0000000008"),
                new SingleValueA(context, "000001"),
                new AdDisabledHandlerA(context, "xxxxxxxxx1"),
                new ValuePairA(context, "000000001", "0000000001"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000009", "ca-app-pub-0000000000000002/0000000009", "ca-app-pub-0000000000000003/0000000009"));
    }

    /**
     * As in buildReportListDefault, -1 keeps icon_size out of the Audience Network params.
     */
    public static ArrayList<AdRequest> buildAdRNListDefault(Context context, int layoutId, int rootLayoutId, String sourceKey) {
        return buildAdRNList(context, layoutId, rootLayoutId, sourceKey, -1);
    }

    /**
     * Native list for the R_N_Report position. iconSize reaches only the Audience Network entry,
     * and only when it is not -1.
     */
    public static ArrayList<AdRequest> buildReportList(Context context, int layoutId, int rootLayoutId, String sourceKey, float iconSize) {
        return buildNativeAdList(context,
                layoutId,
                rootLayoutId,
                sourceKey,
                iconSize,
                new StringHolder("R_N_Report"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000010", "ca-app-pub-0000000000000002/0000000010", "ca-app-pub-0000000000000003/0000000010"),
                new TransformedValueB(context, "000000000000000_000000000000004"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000011", "ca-app-pub-0000000000000002/0000000011", "ca-app-pub-0000000000000003/0000000011"),
                new SingleValueB(context, "000002"),
                new AdDisabledHandlerB(context, "xxxxxxxxx2"),
                new ValuePairB(context, "000000002", "0000000001"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000012", "ca-app-pub-0000000000000002/0000000012", "ca-app-pub-0000000000000003/0000000012"));
    }

    /**
     * Native list for the AD_R_N position. It differs from buildReportList only in the position
     * tag and ids, so both lists end in SourceParser.parseGroupOne.
     */
    public static ArrayList<AdRequest> buildAdRNList(Context context, int layoutId, int rootLayoutId, String sourceKey, float iconSize) {
        return buildNativeAdList(context,
                layoutId,
                rootLayoutId,
                sourceKey,
                iconSize,
                new StringHolder("AD_R_N"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000013", "ca-app-pub-0000000000000002/0000000013", "ca-app-pub-0000000000000003/0000000013"),
                new TransformedValueB(context, "000000000000000_000000000000005"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000014", "ca-app-pub-0000000000000002/0000000014", "ca-app-pub-0000000000000003/0000000014"),
                new SingleValueB(context, "000002"),
                new AdDisabledHandlerB(context, "xxxxxxxxx2"),
                new ValuePairB(context, "000000002", "0000000001"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000015", "ca-app-pub-0000000000000002/0000000015", "ca-app-pub-0000000000000003/0000000015"));
    }

    /**
     * Passes iconSize -1 and coverWidth 0. In buildCoverAdList, -1 drops icon_size, and any
     * coverWidth not above 0 drops every cover_width extra.
     */
    public static ArrayList<AdRequest> buildFunnyMainListDefault(Context context, int layoutId, String sourceKey) {
        return buildFunnyMainList(context, layoutId, sourceKey, -1, 0);
    }

    /**
     * Same defaults as buildFunnyMainListDefault, -1 for iconSize and 0 for coverWidth, applied to
     * the calendar list.
     */
    public static ArrayList<AdRequest> buildCalendarListDefault(Context context, int layoutId, String sourceKey) {
        return buildCalendarList(context, layoutId, sourceKey, -1, 0);
    }

    /**
     * Cover list for R_N_FunnyMain. The argument order of buildCoverAdList differs from the native
     * one: coverWidth comes after the position, and the ValuePairC comes before the SingleValueB.
     */
    public static ArrayList<AdRequest> buildFunnyMainList(Context context, int layoutId, String sourceKey, float iconSize, float coverWidth) {
        return buildCoverAdList(context,
                layoutId,
                sourceKey,
                iconSize,
                new StringHolder("R_N_FunnyMain"),
                coverWidth,
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000016", "ca-app-pub-0000000000000002/0000000016", "ca-app-pub-0000000000000003/0000000016"),
                new TransformedValueC(context, "000000000000000_000000000000006"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000017", "ca-app-pub-0000000000000002/0000000017", "ca-app-pub-0000000000000003/0000000017"),
                new AdDisabledHandlerC(context, "xxxxxxxxx3"),
                new ValuePairC(context, "000000003", "0000000001"),
                new SingleValueB(context, "000003"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000018", "ca-app-pub-0000000000000002/0000000018", "ca-app-pub-0000000000000003/0000000018"));
    }

    /**
     * Cover list for R_N_Calendar, differing from buildFunnyMainList only in the position tag and
     * ids.
     */
    public static ArrayList<AdRequest> buildCalendarList(Context context, int layoutId, String sourceKey, float iconSize, float coverWidth) {
        return buildCoverAdList(context,
                layoutId,
                sourceKey,
                iconSize,
                new StringHolder("R_N_Calendar"),
                coverWidth,
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000019", "ca-app-pub-0000000000000002/0000000019", "ca-app-pub-0000000000000003/0000000019"),
                new TransformedValueC(context, "000000000000000_000000000000007"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000020", "ca-app-pub-0000000000000002/0000000020", "ca-app-pub-0000000000000003/0000000020"),
                new AdDisabledHandlerC(context, "xxxxxxxxx3"),
                new ValuePairC(context, "000000003", "0000000001"),
                new SingleValueB(context, "000003"),
                new TokenTriple(context, "ca-app-pub-0000000000000001/0000000021", "ca-app-pub-0000000000000002/0000000021", "ca-app-pub-0000000000000003/0000000021"));
    }

    /**
     * Fullscreen list for the I_MainFunny position, with the same shared single value, handler and
     * pair as the other fullscreen builders.
     */
    public static ArrayList<AdRequest> buildMainFunnyAds(Context context, String sourceKey, boolean forChild) {
        return buildFullscreenAdList(context,
                sourceKey,
                forChild,
                new StringHolder("I_MainFunny"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000022", "ca-app-pub-0000000000000002/0000000022", "ca-app-pub-0000000000000003/0000000022"),
                new TransformedValueA(context, "000000000000000_000000000000008"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000023", "ca-app-pub-0000000000000002/0000000023", "ca-app-pub-0000000000000003/0000000023"),
                new SingleValueA(context, "000001"),
                new AdDisabledHandlerA(context, "xxxxxxxxx1"),
                new ValuePairA(context, "000000001", "0000000001"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000024", "ca-app-pub-0000000000000002/0000000024", "ca-app-pub-0000000000000003/0000000024"));
    }

    /**
     * Passes null for the Audience Network value, so buildFullscreenAdList leaves that entry out.
     * AD_INTERSTITIAL is also the only tag for which the m entry gets an adc_id extra.
     */
    public static ArrayList<AdRequest> buildInterstitialAds(Context context, String sourceKey, boolean forChild) {
        return buildFullscreenAdList(context,
                sourceKey,
                forChild,
                new StringHolder("AD_INTERSTITIAL"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000025", "ca-app-pub-0000000000000002/0000000025", "ca-app-pub-0000000000000003/0000000025"),
                null,
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000026", "ca-app-pub-0000000000000002/0000000026", "ca-app-pub-0000000000000003/0000000026"),
                new SingleValueA(context, "000001"),
                new AdDisabledHandlerA(context, "xxxxxxxxx1"),
                new ValuePairA(context, "000000001", "0000000001"),
                new IdTriple(context, "ca-app-pub-0000000000000001/0000000027", "ca-app-pub-0000000000000002/0000000027", "ca-app-pub-0000000000000003/0000000027"));
    }

    /**
     * Builds the native list. Entries are appended in a fixed order, h, h, m, an optional n, n, r
     * and n, and every entry carries both layout_id and root_layout_id.
     */
    private static ArrayList<AdRequest> buildNativeAdList(Context context,
                                                          int layoutId,
                                                          int rootLayoutId,
                                                          String sourceKey,
                                                          float iconSize,
                                                          StringHolder position,
                                                          TokenTriple idTripleA,
                                                          TransformedValueB transformedVal,
                                                          TokenTriple idTripleB,
                                                          SingleValueB singleVal,
                                                          AdDisabledHandlerB adDisabledIds,
                                                          ValuePairB pairedVal,
                                                          TokenTriple idTripleC) {

        ArrayList<AdRequest> resultList = new ArrayList<>();

        // The primary key becomes the request's own id, and the secondary and tertiary keys go in
        // as the adh_id and ads_id extras. The m and r entries below repeat this pattern with
        // idTripleB and idTripleC.
        AdRequestParams templateA = new AdRequestParams(idTripleA.getPrimaryKey());
        templateA.getExtras().putInt("layout_id", layoutId);
        templateA.getExtras().putInt("root_layout_id", rootLayoutId);
        templateA.getExtras().putString("adh_id", idTripleA.getSecondaryKey());
        templateA.getExtras().putString("ads_id", idTripleA.getTertiaryKey());

        // Each add appends to the end of the list, so the order of these blocks fixes each entry's
        // index in the returned list.
        resultList.add(new AdRequest(AdsInitializer.secondClassName, "h", templateA));

        AdRequestParams templateB = new AdRequestParams(transformedVal.getValue());
        templateB.getExtras().putInt("layout_id", layoutId);
        templateB.getExtras().putInt("root_layout_id", rootLayoutId);

        // -1 is the value the Default builders pass. Any other value, including 0, is stored as
        // icon_size.
        if (iconSize != -1) {
            templateB.getExtras().putFloat("icon_size", iconSize);
        }

        // no_click_area is resolved through AdUtils from the position tag, for example R_N_Report,
        // and only this Audience Network entry gets it.
        templateB.getExtras().putString("no_click_area", AdUtils.resolveNoClickArea(context, position.getValue()));

        resultList.add(new AdRequest(AudienceNetworkInit.serviceClassName, "h", templateB));

        // The m entry carries the same layout and id extras as the h entry, but uses the second
        // TokenTriple.
        AdRequestParams templateC = new AdRequestParams(idTripleB.getPrimaryKey());
        templateC.getExtras().putInt("layout_id", layoutId);
        templateC.getExtras().putInt("root_layout_id", rootLayoutId);
        templateC.getExtras().putString("adh_id", idTripleB.getSecondaryKey());
        templateC.getExtras().putString("ads_id", idTripleB.getTertiaryKey());

        resultList.add(new AdRequest(AdsInitializer.secondClassName, "m", templateC));

        // The Smaato entry is added only when a ValuePairB is passed; both public native builders
        // pass one. Its first value serves as both the request id and space_id, and its second
        // value becomes publisher_id.
        if (pairedVal != null) {
            AdRequestParams templateD = new AdRequestParams(pairedVal.getFirstValue());
            templateD.getExtras().putInt("layout_id", layoutId);
            templateD.getExtras().putInt("root_layout_id", rootLayoutId);
            templateD.getExtras().putString("space_id", pairedVal.getFirstValue());
            templateD.getExtras().putString("publisher_id", pairedVal.getSecondValue());

            resultList.add(new AdRequest(SmaatoSdkInitializer.nativeBannerAdapterName, "n", templateD));
        }

        // The single value goes in with only the layout extras and is tied to the banner adapter
        // class of ConsentConfigurator.
        AdRequestParams templateE = new AdRequestParams(singleVal.getValue());
        templateE.getExtras().putInt("layout_id", layoutId);
        templateE.getExtras().putInt("root_layout_id", rootLayoutId);

        resultList.add(new AdRequest(ConsentConfigurator.BannerAdapterClassName, "n", templateE));

        AdRequestParams templateF = new AdRequestParams(idTripleC.getPrimaryKey());
        templateF.getExtras().putInt("layout_id", layoutId);
        templateF.getExtras().putInt("root_layout_id", rootLayoutId);
        templateF.getExtras().putString("adh_id", idTripleC.getSecondaryKey());
        templateF.getExtras().putString("ads_id", idTripleC.getTertiaryKey());

        resultList.add(new AdRequest(AdsInitializer.secondClassName, "r", templateF));

        // The legacy entry has an empty id and carries only the two layout extras.
        AdRequestParams templateG = new AdRequestParams("");
        templateG.getExtras().putInt("layout_id", layoutId);
        templateG.getExtras().putInt("root_layout_id", rootLayoutId);

        resultList.add(new AdRequest(LegacySourceKind.primary, "n", templateG));

        // Without an explicit source key, fall back to the one stored for this position
        if (TextUtils.isEmpty(sourceKey)) {
            sourceKey = AdUtils.resolveSourceKey(context, position.getValue());
        }

        // SourceParser gets the same list object that is returned, so any change it makes to the
        // list shows in the result.
        SourceParser.parseGroupOne(sourceKey, resultList);

        return resultList;
    }

    /**
     * Cover variant of the native builder. It has no root layout id, adds layout_id only when
     * layoutId is not 0, and adds cover_width only when coverWidth is above 0. It also uses the
     * third AdsInitializer class name, the card adapters and LegacySourceKind.secondary.
     */
    private static ArrayList<AdRequest> buildCoverAdList(Context context,
                                                         int layoutId,
                                                         String sourceKey,
                                                         float iconSize,
                                                         StringHolder position,
                                                         float coverWidth,
                                                         TokenTriple idTripleA,
                                                         TransformedValueC transformedVal,
                                                         TokenTriple idTripleB,
                                                         AdDisabledHandlerC adDisabledIds,
                                                         ValuePairC pairedVal,
                                                         SingleValueB singleVal,
                                                         TokenTriple idTripleC) {

        ArrayList<AdRequest> resultList = new ArrayList<>();

        AdRequestParams templateA = new AdRequestParams(idTripleA.getPrimaryKey());
        // A layoutId of 0 leaves layout_id out of this entry and of every other entry in the cover
        // list, instead of storing 0.
        if (layoutId != 0) {
            templateA.getExtras().putInt("layout_id", layoutId);
        }
        // A coverWidth of 0 or less, as the Default builders pass, leaves cover_width out.
        // cover_width goes only on the three AdsInitializer entries and the Audience Network
        // entry, never on the Smaato, card or legacy ones.
        if (coverWidth > 0) {
            templateA.getExtras().putFloat("cover_width", coverWidth);
        }
        templateA.getExtras().putString("adh_id", idTripleA.getSecondaryKey());
        templateA.getExtras().putString("ads_id", idTripleA.getTertiaryKey());

        resultList.add(new AdRequest(AdsInitializer.thirdClassName, "h", templateA));

        AdRequestParams templateB = new AdRequestParams(transformedVal.getValue());
        if (layoutId != 0) {
            templateB.getExtras().putInt("layout_id", layoutId);
        }
        // Same -1 check as in the native builder. icon_size is put only on this Audience Network
        // entry.
        if (iconSize != -1) {
            templateB.getExtras().putFloat("icon_size", iconSize);
        }

        if (coverWidth > 0) {
            templateB.getExtras().putFloat("cover_width", coverWidth);
        }

        // As in the native list, no_click_area comes from the position tag and only the Audience
        // Network entry gets it.
        templateB.getExtras().putString("no_click_area", AdUtils.resolveNoClickArea(context, position.getValue()));

        resultList.add(new AdRequest(AudienceNetworkInit.activityClassName, "h", templateB));

        AdRequestParams templateC = new AdRequestParams(idTripleB.getPrimaryKey());
        if (layoutId != 0) {
            templateC.getExtras().putInt("layout_id", layoutId);
        }
        if (coverWidth > 0) {
            templateC.getExtras().putFloat("cover_width", coverWidth);
        }
        templateC.getExtras().putString("adh_id", idTripleB.getSecondaryKey());
        templateC.getExtras().putString("ads_id", idTripleB.getTertiaryKey());

        resultList.add(new AdRequest(AdsInitializer.thirdClassName, "m", templateC));

        // Both cover builders pass a ValuePairC, so this entry is present. Here layout_id follows
        // the space and publisher ids and is added only when layoutId is not 0.
        if (pairedVal != null) {
            AdRequestParams templateD = new AdRequestParams(pairedVal.getFirstValue());
            templateD.getExtras().putString("space_id", pairedVal.getFirstValue());
            templateD.getExtras().putString("publisher_id", pairedVal.getSecondValue());
            if (layoutId != 0) {
                templateD.getExtras().putInt("layout_id", layoutId);
            }

            resultList.add(new AdRequest(SmaatoSdkInitializer.nativeCardAdapterName, "n", templateD));
        }

        AdRequestParams templateE = new AdRequestParams(singleVal.getValue());
        if (layoutId != 0) {
            templateE.getExtras().putInt("layout_id", layoutId);
        }

        // The card adapter entry carries no extras other than the optional layout_id.
        resultList.add(new AdRequest(ConsentConfigurator.CardAdapterClassName, "n", templateE));

        AdRequestParams templateF = new AdRequestParams(idTripleC.getPrimaryKey());
        if (layoutId != 0) {
            templateF.getExtras().putInt("layout_id", layoutId);
        }
        if (coverWidth > 0) {
            templateF.getExtras().putFloat("cover_width", coverWidth);
        }
        templateF.getExtras().putString("adh_id", idTripleC.getSecondaryKey());
        templateF.getExtras().putString("ads_id", idTripleC.getTertiaryKey());

        resultList.add(new AdRequest(AdsInitializer.thirdClassName, "r", templateF));

        AdRequestParams templateG = new AdRequestParams("");
        if (layoutId != 0) {
            templateG.getExtras().putInt("layout_id", layoutId);
        }

        // Legacy entry with an empty id, tagged with the secondary kind rather than the primary
        // one used in native lists.
        resultList.add(new AdRequest(LegacySourceKind.secondary, "n", templateG));

        // A null or empty sourceKey is replaced by the cover key AdUtils stores for the position.
        // The other builders use resolveSourceKey and resolvePositionKey for this instead.
        if (TextUtils.isEmpty(sourceKey)) {
            sourceKey = AdUtils.resolveCoverKey(context, position.getValue());
        }

        // Cover lists go through parseGroupThree, while native and fullscreen lists use
        // parseGroupOne and parseGroupTwo.
        SourceParser.parseGroupThree(sourceKey, resultList);

        return resultList;
    }

    /**
     * Fullscreen variant, with no layout extras. The three IdTriple entries carry ad_for_child,
     * adh_id, ads_id and ad_position_key. The Audience Network entry carries only ad_position_key,
     * and the Smaato and interstitial adapter entries carry no position.
     */
    private static ArrayList<AdRequest> buildFullscreenAdList(Context context,
                                                              String sourceKey,
                                                              boolean forChild,
                                                              StringHolder position,
                                                              IdTriple idTripleA,
                                                              TransformedValueA transformedVal,
                                                              IdTriple idTripleB,
                                                              SingleValueA singleVal,
                                                              AdDisabledHandlerA adDisabledIds,
                                                              ValuePairA pairedVal,
                                                              IdTriple idTripleC) {
        ArrayList<AdRequest> resultList = new ArrayList<>();

        // IdTriple exposes getPrimaryId and its siblings rather than the getPrimaryKey of
        // TokenTriple, but the mapping is the same: first id as the request id, second as adh_id,
        // third as ads_id.
        AdRequestParams templateA = new AdRequestParams(idTripleA.getPrimaryId());
        // forChild is copied unchanged onto each IdTriple entry, so passing true marks the h, m
        // and r requests alike.
        templateA.getExtras().putBoolean("ad_for_child", forChild);
        templateA.getExtras().putString("adh_id", idTripleA.getSecondaryId());
        templateA.getExtras().putString("ads_id", idTripleA.getTertiaryId());
        templateA.getExtras().putString("ad_position_key", position.getValue());

        resultList.add(new AdRequest(AdsInitializer.fourthClassName, "h", templateA));

        // Only buildInterstitialAds passes null here. With the pair present, its list holds five
        // entries while the other fullscreen lists hold six.
        if (transformedVal != null) {
            AdRequestParams templateB = new AdRequestParams(transformedVal.getValue());
            templateB.getExtras().putString("ad_position_key", position.getValue());

            resultList.add(new AdRequest(AudienceNetworkInit.providerClassName, "h", templateB));
        }

        AdRequestParams templateC = new AdRequestParams(idTripleB.getPrimaryId());
        templateC.getExtras().putBoolean("ad_for_child", forChild);
        templateC.getExtras().putString("adh_id", idTripleB.getSecondaryId());
        templateC.getExtras().putString("ads_id", idTripleB.getTertiaryId());
        templateC.getExtras().putString("ad_position_key", position.getValue());
        // The tag string is compared directly, so only the list from buildInterstitialAds reaches
        // this branch. adc_id gets a fixed id when AdForceGate.shouldForceShow returns true for
        // the context, and otherwise whatever RandomTokenA.nextTokenOne returns at build time.
        if (position.getValue().equals("AD_INTERSTITIAL")) {
            templateC.getExtras().putString("adc_id", AdForceGate.shouldForceShow(context) ? "ca-app-pub-0000000000000004/0000000000" : RandomTokenA.nextTokenOne());
        }

        resultList.add(new AdRequest(AdsInitializer.fourthClassName, "m", templateC));

        if (pairedVal != null) {
            AdRequestParams templateD = new AdRequestParams(pairedVal.getFirstValue());
            templateD.getExtras().putString("space_id", pairedVal.getFirstValue());
            templateD.getExtras().putString("publisher_id", pairedVal.getSecondValue());

            resultList.add(new AdRequest(SmaatoSdkInitializer.interstitialAdapterName, "n", templateD));
        }

        // The single value goes in with no extras, not even the position key.
        AdRequestParams templateE = new AdRequestParams(singleVal.getValue());

        resultList.add(new AdRequest(ConsentConfigurator.InterstitialAdapterClassName, "n", templateE));

        AdRequestParams templateF = new AdRequestParams(idTripleC.getPrimaryId());
        templateF.getExtras().putBoolean("ad_for_child", forChild);
        templateF.getExtras().putString("adh_id", idTripleC.getSecondaryId());
        templateF.getExtras().putString("ads_id", idTripleC.getTertiaryId());
        templateF.getExtras().putString("ad_position_key", position.getValue());

        // The r entry repeats the child flag, both id extras and the position key with the third
        // IdTriple.
        resultList.add(new AdRequest(AdsInitializer.fourthClassName, "r", templateF));

        // A null or empty sourceKey is replaced by the key AdUtils stores for the position tag,
        // for example the one for I_Splash when buildSplashAds is called.
        if (TextUtils.isEmpty(sourceKey)) {
            sourceKey = AdUtils.resolvePositionKey(context, position.getValue());
        }

        // Fullscreen lists go through parseGroupTwo together with the finished list.
        SourceParser.parseGroupTwo(sourceKey, resultList);

        return resultList;
    }
}
