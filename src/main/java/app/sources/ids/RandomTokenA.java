/*
 * Each method draws Math.random once and returns the first literal when the draw is below 0.5,
 * otherwise the second.
 */
package app.sources.ids;

public class RandomTokenA {

    public static String nextTokenOne(){
        double randomValue = Math.random();
        if (randomValue < 0.5 ) {
            return "";
        } else {
            return "";
        }
    }

    public static String nextTokenTwo(){
        double randomValue = Math.random();
        if (randomValue < 0.5 ) {
            return "";
        } else {
            return "";
        }
    }
}
