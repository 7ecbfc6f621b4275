/*
 * Shows short toasts through one shared Toast, created on the first call with the application
 * context and reused afterwards, with its text changed when the message differs. All state is
 * static, so every caller shares the same toast, last message and timing.
 */
package app.backup;

import android.content.Context;
import android.view.InflateException;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastHelper {

    private static Toast toast;
    private static String lastMessage;
    private static long lastShownTime;
    private static long currentTime;

    public static void showToast(WeakReference<Context> wContext, String message) {
        Context context = wContext.get();
        if (toast == null) {
            // If the context has been collected, no toast is created or shown, so the next call
            // tries again.
            if (context != null) {
                try {
                    toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                } catch (InflateException ie) {
                    ie.printStackTrace();
                }
                currentTime = System.currentTimeMillis();
            }
        } else {
            currentTime = System.currentTimeMillis();
            // lastMessage is set only in the branch below, so the first call after the toast is
            // created takes that branch even for the same text.
            if (message.equals(lastMessage)) {
                if (currentTime - lastShownTime > 0) {
                    toast.show();
                }
            } else {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShownTime = currentTime;

    }
}
