/*
 * Holds one int value, set from the constructor's second argument and changed through setValue.
 */
package lanbevo.getpregnant.getbaby.flo.model;

public class ValueHolder {
    private int value;
    public ValueHolder(String sign, final int valueHolder, long date, final int dotCount) {
        this.value = valueHolder;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void placeholder(final int dotCount) {

    }


}
