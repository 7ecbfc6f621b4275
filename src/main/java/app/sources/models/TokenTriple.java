/*
 * Holds three keys. Every setter keeps the given key when AdForceGate.shouldForceShow is true, and
 * otherwise stores a coin-flip token from RandomTokenA.nextTokenTwo. The constructor calls the
 * setters, so the rule also applies at construction.
 */
package app.sources.models;

import android.content.Context;

import app.sources.ids.AdForceGate;
import app.sources.ids.RandomTokenA;

public class TokenTriple {

    private String primaryKey;
    private String secondaryKey;
    private String tertiaryKey;

    /**
     * Sets primary, then secondary, then tertiary, and each setter checks the gate on its own.
     * While the gate's hardwired switch returns true, all three keys are stored exactly as passed
     * in, null included.
     */
    public TokenTriple(Context context, String primaryKey, String secondaryKey, String tertiaryKey){
        setPrimaryKey(context, primaryKey);
        setSecondaryKey(context, secondaryKey);
        setTertiaryKey(context, tertiaryKey);
    }

    public String getSecondaryKey()
    {
        return secondaryKey;
    }

    public String getTertiaryKey()
    {
        return tertiaryKey;
    }

    public String getPrimaryKey()
    {
        return primaryKey;
    }

    /**
     * Calling a setter after construction runs the gate check again, so a key passed in may still
     * be replaced with a token.
     */
    public void setSecondaryKey(Context context, String secondaryKey)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.secondaryKey= secondaryKey;
        } else {
            this.secondaryKey = RandomTokenA.nextTokenTwo();
        }
    }

    public void setTertiaryKey(Context context, String tertiaryKey)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.tertiaryKey= tertiaryKey;
        } else {
            this.tertiaryKey= RandomTokenA.nextTokenTwo();
        }
    }

    public void setPrimaryKey(Context context, String primaryKey)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.primaryKey= primaryKey;
        } else {
            this.primaryKey = RandomTokenA.nextTokenTwo();
        }
    }

}
