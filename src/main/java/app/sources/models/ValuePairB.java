/*
 * Holds two values. Each setter keeps its argument when AdForceGate.shouldForceShow is true, and
 * otherwise falls back to a ZeroTokens value: zeroIdTwo for the first and zeroIdFour for the
 * second.
 */
package app.sources.models;

import android.content.Context;

import app.sources.ids.AdForceGate;
import app.sources.ids.ZeroTokens;

public class ValuePairB {

    private String firstValue;
    private String secondValue;

    /**
     * First is set before second, and each setter consults the gate on its own. In the fallback
     * case both fields end up as "0".
     */
    public ValuePairB(Context context, String firstValue, String secondValue){
        setFirstValue(context, firstValue);
        setSecondValue(context, secondValue);
    }

    public String getFirstValue()
    {
        return firstValue;
    }

    public String getSecondValue()
    {
        return secondValue;
    }

    public void setFirstValue(Context context, String firstValue)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.firstValue= firstValue;
        } else {
            this.firstValue = ZeroTokens.zeroIdTwo();
        }
    }

    public void setSecondValue(Context context, String secondValue)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.secondValue= secondValue;
        } else {
            this.secondValue = ZeroTokens.zeroIdFour();
        }
    }

}
