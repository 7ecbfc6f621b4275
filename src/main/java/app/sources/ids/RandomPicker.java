/*
 * Each public method builds a fixed list of strings on every call and returns one entry, chosen
 * with a new Random instance.
 */
package app.sources.ids;

import java.util.ArrayList;
import java.util.Random;

public class RandomPicker {

    public static String pickRandomValue(){
        Random rand = new Random();
        ArrayList<String> values = valuePoolA();
        // nextInt(size) gives an index from 0 to size minus 1, each equally likely. Pool A has
        // eight entries, so each index has a 1 in 8 chance.
        String value = values.get(rand.nextInt(values.size()));
        return value;
    }

    /* Variations (pick random) */
    private static ArrayList<String> valuePoolA(){
        ArrayList<String> values = new ArrayList<String>();
        values.add("6896");
        values.add("10138");
        values.add("38837");
        values.add("6481");
        values.add("93233");
        values.add("");
        values.add("");
        values.add("");
        return values;
    }

    public static String pickRandomCode(){
        Random rand = new Random();
        ArrayList<String> values = valuePoolB();
        // Pool B has three entries, so each index has a 1 in 3 chance.
        String value = values.get(rand.nextInt(values.size()));
        return value;
    }

    /* Variations (pick random) */
    private static ArrayList<String> valuePoolB(){
        ArrayList<String> values = new ArrayList<String>();
        values.add("6590");
        values.add("30150");
        values.add("54923");
        return values;
    }

}
