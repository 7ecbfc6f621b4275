/*
 * Alert dialog and builder that always apply the app's alert_dialog_theme style, so callers never
 * pass a theme themselves.
 */
package lanbevo.getpregnant.getbaby.flo.base;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import lanbevo.getpregnant.getbaby.flo.R;

public class ThemedAlertDialog extends AlertDialog {

    public ThemedAlertDialog(Context context) {
        super(context, R.style.alert_dialog_theme);
    }

    public static class ThemedBuilder extends AlertDialog.Builder {

        public ThemedBuilder(Context context) {
            super(context, R.style.alert_dialog_theme);
        }

    }

}
