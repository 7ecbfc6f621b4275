/*
 * Holds SDK-wide constants, including the banner height cap in dp.
 */
package net.galdelio.ad.api.constant;

public class SomaConstant {
    public static final String AD_BASE_URL = "https://api.ad.galdelio.net/oapi/v6/ad";
    public static final String SDK_VERSION = "1.0.4";

    public static final int MAX_HEIGHT_BANNER_IN_DP = 72;
}
