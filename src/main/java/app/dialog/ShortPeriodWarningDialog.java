/*
 * Shows a tip dialog warning that two periods are too close. The day count is inserted into the
 * message, and an error code is appended in red, computed as the caller's code plus refreshCode.
 * Continue runs the given callback and Cancel only closes the dialog. Any exception while building
 * or showing is printed and not thrown.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import app.backup.RequestCodes;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;

public class ShortPeriodWarningDialog {
    public void showShortPeriodWarning(Context context, int code, int days, ContinueCallback callback) {
        try {
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(context);
            builder.setTitle(context.getString(R.string.tip));
            String msg = context.getString(R.string.two_period_short_tip, String.valueOf(days));
            // Newlines become <br> because the text is later parsed by Html.fromHtml.
            msg = msg.replace("\n", "<br>");
            msg += "<br><br>" + context.getString(R.string.error_code) + " : " + "<font color='red'>" + (code + RequestCodes.getInstance().refreshCode) + "</font>";
            builder.setMessage(Html.fromHtml(msg));
            builder.setPositiveButton(context.getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null callback is tolerated; the dialog then just closes.
                    if (callback != null) {
                        callback.onContinue();
                    }
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by callers to carry out the save the warning was guarding.
     */
    public interface ContinueCallback {
        void onContinue();
    }
}
