/*
 * Shows a feedback prompt with no title, a free-text field and two buttons, and reports the
 * outcome to a listener. Submit passes the trimmed text to onFeedbackSubmit. The negative button
 * and a cancel both call onDismissed, so each user choice leads to one callback before the dialog
 * closes.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;

public class FeedbackDialog {
    public interface FeedbackListener {
        void onFeedbackSubmit(String feedback);

        void onDismissed();
    }

    /**
     * May be null; every click and cancel handler checks it first, so the dialog still closes when
     * no listener was given.
     */
    private FeedbackListener listener;

    public FeedbackDialog(FeedbackListener listener) {
        this.listener = listener;
    }

    public void showFeedbackDialog(Context context) {
        try {
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null);
            final EditText feedback = view.findViewById(R.id.feedback);

            builder.setTitle((CharSequence) null);
            builder.setView(view);
            builder.setPositiveButton(context.getString(R.string.five_stars_submit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        // The text is trimmed, so input that is only whitespace arrives as an
                        // empty string rather than being rejected.
                        listener.onFeedbackSubmit(feedback.getText().toString().trim());
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.five_stars_not_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    dialog.dismiss();
                }
            });
            // A back press or a touch outside cancels without a button click, and it is reported
            // the same way as the negative button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();

        } catch (WindowManager.BadTokenException e) {
            // BadTokenException means the window could not be attached, for example when the
            // context no longer has a live window; it is logged, no dialog appears and no callback
            // fires.
            e.printStackTrace();
        }
    }
}
