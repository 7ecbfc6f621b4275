/*
 * Mutable options shared by RateManager and the dialog. The defaults give a left-to-right, light,
 * non-cancelable dialog that uses the rate button text and the store package.
 */
package app.rate.model;

import app.rate.RateManager;
import app.rate.StringRes;

public class RateSettings {
    public boolean rtl = false;
    public boolean hasFlag = false;
    public boolean darkTheme = false;
    public String message = "";
    public int buttonTextRes = StringRes.lib_rate_btn_rate;
    public boolean showOnTop = false;
    public String marketUrl = "";
    public String marketPackage = RateManager.marketPackage;
    public boolean cancelable = false;
    public boolean showAsSheet = false;
}
