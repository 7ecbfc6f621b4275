/*
 * Holds three ids. Every setter keeps the given id when AdForceGate.shouldForceShow is true, and
 * otherwise stores a coin-flip token from RandomTokenA.nextTokenOne. The constructor goes through
 * the setters, so the same rule applies when the object is built.
 */
package app.sources.models;

import android.content.Context;

import app.sources.ids.AdForceGate;
import app.sources.ids.RandomTokenA;

public class IdTriple {

    private String primaryId;
    private String secondaryId;
    private String tertiaryId;

    /**
     * Sets primary, then secondary, then tertiary, and each setter asks the gate separately. While
     * isAlwaysEnabled returns true, all three keep the arguments exactly as given, including null.
     */
    public IdTriple(Context context, String primaryId, String secondaryId, String tertiaryId){
        setPrimaryId(context, primaryId);
        setSecondaryId(context, secondaryId);
        setTertiaryId(context, tertiaryId);
    }

    public String getSecondaryId()
    {
        return secondaryId;
    }

    public String getTertiaryId()
    {
        return tertiaryId;
    }

    public String getPrimaryId()
    {
        return primaryId;
    }

    /**
     * Calling a setter later applies the gate again, so a value passed in can still be replaced
     * with a token.
     */
    public void setSecondaryId(Context context, String secondaryId)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.secondaryId = secondaryId;
        } else {
            this.secondaryId = RandomTokenA.nextTokenOne();
        }
    }

    public void setTertiaryId(Context context, String tertiaryId)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.tertiaryId  = tertiaryId;
        } else {
            this.tertiaryId = RandomTokenA.nextTokenOne();
        }
    }

    public void setPrimaryId(Context context,String primaryId)
    {
        if(AdForceGate.shouldForceShow(context)) {
            this.primaryId  = primaryId;
        } else {
            this.primaryId = RandomTokenA.nextTokenOne();
        }
    }

}
