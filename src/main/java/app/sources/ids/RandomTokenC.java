/*
 * The two token methods return one of two literals, chosen by whether Math.random falls below 0.5.
 * constantToken returns a single literal with no randomness.
 */
package app.sources.ids;

public class RandomTokenC {

    public static String nextTokenOne(){
        double randomValue = Math.random();
        if (randomValue < 0.5 ) {
            return "";
        } else {
            return "";
        }
    }

    public static String nextTokenThree(){
        double randomValue = Math.random();
        if (randomValue < 0.5 ) {
            return "";
        } else {
            return "";
        }
    }

    public static String constantToken(){
        return "";
    }

}
