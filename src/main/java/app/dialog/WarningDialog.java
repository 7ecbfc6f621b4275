/*
 * Shows a themed warning alert whose message is the ahead_dialog_tip text followed by the given
 * error code in red, and whose OK button only closes the dialog. Any exception while building or
 * showing is caught and printed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;

public class WarningDialog {

    /**
     * Only code appears in the message; neither date argument is used when building the text.
     */
    public void showWarning(Context context, long oldGuessDate, long newGuessDate,
                            final int code) {
        try {
            ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(context);
            builder.setTitle(R.string.warning);
            String guessDate = context.getString(R.string.ahead_dialog_tip);
            // The two line breaks put the code below the tip. The font tag colours only the
            // number, which Html.fromHtml turns into styled text.
            String errorCode = "<br><br>" + context.getString(R.string.error_code)
                    + " : <font color='red'>" + code + "</font>";
            builder.setMessage(Html.fromHtml(guessDate + errorCode));
            builder.setPositiveButton(context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        // The click handler is empty, so pressing OK does nothing beyond the
                        // dialog's own closing.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
