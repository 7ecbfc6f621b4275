/*
 * Static lookups for a switch's off-state icon id and two colors read from the given context's
 * resources; the icon lookup never uses its context.
 */
package app.ui.theme;

import android.content.Context;

import lanbevo.getpregnant.getbaby.flo.R;

public class SwitchResources {
  public static int getSwitchOffIcon(Context context) {
    return R.drawable.icon_switch_off;
  }

  public static int getWhiteGrayColor(Context context) {
    return context.getResources().getColor(R.color.npc_white_gray);
  }

  public static int getEntryTextOffColor(Context context) {
    return context.getResources().getColor(R.color.npc_entry_text_off);
  }
}
