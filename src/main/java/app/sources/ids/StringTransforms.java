package app.sources.ids;

/**
 * Stand-in ids for the Audience Network placements when real ids are not to be used
 * (AdForceGate): the id keeps its form, its digits become zeros.
 */
public class StringTransforms {

    public static String firstTransform(String id) {
        return zeroDigits(id);
    }

    public static String secondTransform(String id) {
        return zeroDigits(id);
    }

    public static String thirdTransform(String id) {
        return zeroDigits(id);
    }

    private static String zeroDigits(String id) {
        return id == null ? "" : id.replaceAll("[0-9]", "0");
    }
}
