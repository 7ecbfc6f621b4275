/*
 * Holds two ints, first and second, in package-private fields.
 */
package lanbevo.getpregnant.getbaby.flo.utils.sync.merge;

public class IntPair {
    int first;
    int second;

    public IntPair(int b1, int b2) {
        this.first = b1;
        this.second = b2;
    }
}
