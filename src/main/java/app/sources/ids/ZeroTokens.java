/*
 * Each of the four methods returns the string "0" and does nothing else. The value-pair models use
 * these as their fallback values.
 */
package app.sources.ids;

public class ZeroTokens {

    public static String zeroIdOne(){
        return "0";
    }

    public static String zeroIdTwo(){
        return "0";
    }

    public static String zeroIdThree(){
        return "0";
    }

    public static String zeroIdFour(){
        return "0";
    }

}
