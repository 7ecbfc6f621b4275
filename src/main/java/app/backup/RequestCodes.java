/*
 * Holds a fixed set of integer codes in one lazily created shared instance. The fields are public
 * and non-final, so any caller can change the values every other caller sees.
 */
package app.backup;

public class RequestCodes {

    private static RequestCodes mInstance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static RequestCodes getInstance() {
        if (mInstance == null) {
            mInstance = new RequestCodes();
        }
        return mInstance;
    }

    public int baseCode = 50000;

    public int loginCode = 3003;

    public int logoutCode = 3004;

    public int syncCode = 3007;

    public int uploadCode = 3008;

    public int deleteCode = 3012;

    public int refreshCode = 3013;


}
