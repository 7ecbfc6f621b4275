package app.legacy;

/**
 * Names of the app's earlier ad sources that the AdRequests can still ask the mediation library
 * for; no adapter of the app carries them.
 */
public class LegacySourceKind {
    public static final String primary = "app.legacy.PrimaryNativeAdapter";
    public static final String secondary = "app.legacy.SecondaryNativeAdapter";
    public static final String bannerSourceName = "app.legacy.BannerAdapter";
    public static final String nativeSourceName = "app.legacy.NativeAdapter";
}
