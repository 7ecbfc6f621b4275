/*
 * Keeps the given value when AdForceGate.shouldForceShow is true, and otherwise stores one entry
 * from RandomPicker.pickRandomCode. The field is public, so assigning it directly skips that
 * check.
 */
package app.sources.models;

import android.content.Context;

import app.sources.ids.AdForceGate;
import app.sources.ids.RandomPicker;

public class SingleValueB {

    public String value;

    public SingleValueB(Context context, String value){
        setValue(context, value);
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(Context context, String value)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.value = value;
        } else {
            this.value = RandomPicker.pickRandomCode();
        }
    }

}
