/*
 * Stores param unchanged when AdForceGate.shouldForceShow is true, and otherwise stores the result
 * of StringTransforms.thirdTransform(param). The constructor goes through setValue, so
 * construction follows the same rule.
 */
package app.sources.models;

import android.content.Context;

import app.sources.ids.AdForceGate;
import app.sources.ids.StringTransforms;

public class TransformedValueC {

    private String value;

    public TransformedValueC(Context context, String param){
        setValue(context, param);
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(Context context, String param)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.value = param;
        } else {
            this.value = StringTransforms.thirdTransform(param);
        }
    }

}
