/*
 * Opens the user's mail app with a new message to one address. The subject is given as text; the
 * body comes from a string resource, and -1 leaves it empty. When no mail app takes the intent,
 * the feedback-failed toast is shown.
 */
package app.mail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.backup.ToastHelper;

import java.lang.ref.WeakReference;

import lanbevo.getpregnant.getbaby.flo.R;

public class MailUtils {

    public static void sendMail(Context context, String subject, int textResId, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (textResId != -1) {
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(textResId));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastHelper.showToast(new WeakReference<>(context), context.getString(R.string.feedback_failed_tip));
        }
    }
}
