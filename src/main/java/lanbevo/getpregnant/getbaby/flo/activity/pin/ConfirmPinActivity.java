/*
 * Checks the entered PIN against the current user's stored password. On a match it closes, either
 * as plain unlock, after clearing the stored password, or after reporting RESULT_OK, depending on
 * launch extras. During onCreate, readIntentExtras loads the mode flags and the user through
 * DataAccess before setupToolbar wires the keypad. A wrong PIN resets the keypad, and from the
 * third miss on, a dialog offers to mail the password. sendRetrieveEmail posts a form on a worker
 * thread and reports back through resultHandler as what 4, with arg1 0 for success or 1 for
 * failure. That result chooses the success or failure dialog, and the dialogs chain into one
 * another and back into sending.
 */
package lanbevo.getpregnant.getbaby.flo.activity.pin;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.WindowManager;

import app.backup.EventTracker;
import app.backup.PasswordEmailUrl;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.database.DataAccess;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog.ThemedBuilder;
import lanbevo.getpregnant.getbaby.flo.model.User;

public class ConfirmPinActivity extends BasePinActivity {

    /**
     * Incremented on every completed entry, correct or not, and never reset. The dialog threshold
     * therefore counts all tries made since the screen opened.
     */
    private int wrongAttempts;

    /**
     * Created by sendRetrieveEmail. resultHandler shows a result only while this dialog is still
     * on screen.
     */
    private ProgressDialog progressDialog;

    private User user;

    /**
     * Set once any send starts. It adds a contact-support button to later send dialogs.
     */
    private boolean emailSent = false;
    /**
     * setPasswordMode and clearPasswordMode come from the "setPwd" and "clearPwd" extras. Clear is
     * checked first, so if both are set, the password is cleared and no RESULT_OK is sent.
     */
    private boolean setPasswordMode = false;
    private boolean clearPasswordMode = false;

    @Override
    public void setScreenName() {

        // Used as the screen label in every EventTracker call below.
        screenName = "输入Pin页面";
    }

    @Override
    public void setupToolbar() {

        super.setupToolbar();

        setTitle(getString(R.string.unlock_set_unlock_pin_title));
        enterPinHint.setText(getString(R.string.restr_pin_enter_pin));
    }

    @Override
    public void onPinComplete() {

        // Counting before the comparison means the third wrong entry already reaches the threshold
        // of 3.
        wrongAttempts++;

        if (user == null) {
            // Reloads the user by stored uid if readIntentExtras did not leave one.
            user = DataAccess.getUser(ConfirmPinActivity.this, SettingsUtils.getUid(ConfirmPinActivity.this));
        }

        // An exact string match is required, so "0123" differs from "123".
        if (!user.getPassword().equals(pinInput)) {

            ToastHelper.showToast(new WeakReference<>(ConfirmPinActivity.this), getString(R.string.password_wrong));

            // After three wrong attempts offer to retrieve the password by e-mail
            if (wrongAttempts >= 3) {

                try {
                    showSendEmailDialog();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
            // Clears the entry so the next four taps start fresh.
            pinInput = "";
            pinLength = 0;
            updatePinIndicators();
        } else {

            if (clearPasswordMode) {
                // 输入正确 && clearPassword mode, 表示关闭密码
                ContentValues cv = new ContentValues();
                // Stores an empty password and pwd_type 1 on the current uid's user row.
                cv.put("password", "");
                cv.put("pwd_type", Integer.valueOf(1));
                DataAccess.updateUser(this, cv, SettingsUtils.getUid(this));
            } else if (setPasswordMode) {
                // 设置密码模式, 自定义密码设置成功
                setResult(RESULT_OK);
            }

            // Every matching PIN closes the screen. Without setPwd no result is set, so the caller
            // receives the default RESULT_CANCELED.
            finish();
        }
    }

    /**
     * Its only button leads back to the send-email dialog. Errors while building or showing it are
     * printed and otherwise ignored.
     */
    private void showContactUsDialog() {

        try {
            ThemedBuilder builder = new ThemedBuilder(ConfirmPinActivity.this);
            builder.setTitle(getString(R.string.find_password));
            builder.setMessage(getString(R.string.contact_us_tip));
            builder.setPositiveButton(getString(R.string.online_password_retrieve), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    showSendEmailDialog();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before setupToolbar, because bindViews looks up the keypad ids in
        // it. readIntentExtras runs before setup so that user is loaded.
        setContentView(R.layout.activity_pin);

        readIntentExtras();

        setupToolbar();
    }

    /**
     * Both mode extras default to false, and user is looked up by the uid held in SettingsUtils.
     */
    @Override
    public void readIntentExtras() {

        super.readIntentExtras();

        Intent intent = getIntent();
        setPasswordMode = intent.getBooleanExtra("setPwd", false);
        clearPasswordMode = intent.getBooleanExtra("clearPwd", false);

        user = DataAccess.getUser(ConfirmPinActivity.this, SettingsUtils.getUid(ConfirmPinActivity.this));
    }

    /**
     * "Send again" starts another send. The negative button dismisses this dialog and opens the
     * contact dialog.
     */
    private void showRetrieveFailedDialog() {

        try {
            ThemedBuilder builder = new ThemedBuilder(ConfirmPinActivity.this);
            builder.setTitle(getString(R.string.find_password));
            builder.setMessage(getString(R.string.retrieve_password_failed));
            builder.setPositiveButton(getString(R.string.send_email_again), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ConfirmPinActivity.this.sendRetrieveEmail();
                }
            });
            builder.setNegativeButton(getString(R.string.contact_support), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    showContactUsDialog();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the e-mail in red underlined markup and passes it as the format argument of the string
     * resource. Newlines become <br> because Html.fromHtml would otherwise fold them into spaces.
     */
    private void showRetrieveSuccessDialog() {

        try {
            ThemedBuilder builder = new ThemedBuilder(ConfirmPinActivity.this);
            builder.setTitle(getString(R.string.retrieve_password_success_title));
            String email = user.getEmail();
            StringBuilder sb = new StringBuilder();
            sb.append("<font color=\"red\">");
            sb.append("<u>");
            sb.append(email);
            sb.append("</u>");
            sb.append("</font>");
            String message = getString(R.string.retrieve_password_success_tip, sb.toString());
            builder.setMessage(Html.fromHtml(message.replace("\n", "<br>")));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same markup as the success dialog. The contact-support button appears only after a
     * send has already been tried. The open event is logged after show(), so a failed show logs
     * nothing.
     */
    private void showSendEmailDialog() {

        try {
            ThemedBuilder builder = new ThemedBuilder(ConfirmPinActivity.this);
            builder.setTitle(getString(R.string.find_password));
            String email = user.getEmail();
            StringBuilder sb = new StringBuilder();
            sb.append("<font color=\"red\">");
            sb.append("<u>");
            sb.append(email);
            sb.append("</u>");
            sb.append("</font>");
            String message = getString(R.string.send_email_tip, sb.toString());
            builder.setMessage(Html.fromHtml(message.replace("\n", "<br>")));
            builder.setPositiveButton(getString(R.string.online_password_retrieve), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ConfirmPinActivity.this.sendRetrieveEmail();
                }
            });
            if (emailSent) {
                builder.setNegativeButton(getString(R.string.contact_support), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showContactUsDialog();
                        dialog.dismiss();
                    }
                });
            }

            builder.create().show();
            EventTracker.logSelectContent(ConfirmPinActivity.this, screenName, "弹出查找密码对话框");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only what 4 is handled. arg1 1 is failure and any other value is success. If the progress
     * dialog is no longer showing, the result is dropped without any dialog.
     */
    private Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 4) {

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();

                        if (msg.arg1 == 1) {

                            EventTracker.logSelectContent(ConfirmPinActivity.this, screenName, "找回密码邮件结果统计-失败");

                            showRetrieveFailedDialog();
                        } else {

                            EventTracker.logSelectContent(ConfirmPinActivity.this, screenName, "找回密码邮件结果统计-成功");

                            showRetrieveSuccessDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * emailSent is set and the progress dialog shown on the UI thread before the worker thread
     * starts. Each handled outcome on the worker sends one what-4 message, so the progress dialog
     * is dismissed there.
     */
    public void sendRetrieveEmail() {

        emailSent = true;
        progressDialog = ProgressDialog.show(ConfirmPinActivity.this, null, getString(R.string.sending));
        new Thread(new Runnable() {

            public void run() {

                // A single pooled Message is filled in and sent once on whichever path finishes.
                Message msg = Message.obtain();
                HttpURLConnection con = null;
                try {

                    EventTracker.logSelectContent(ConfirmPinActivity.this, screenName, "发送找回密码邮件");
                    URL connect = new URL("https://mail-service.example/forgot_fg.php");
                    con = (HttpURLConnection) connect.openConnection();
                    // Output must be enabled before getOutputStream, which writes the form body of
                    // this POST.
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setRequestProperty("Charset", "utf-8");
                    OutputStream os = con.getOutputStream();
                    String content = PasswordEmailUrl.buildPasswordEmailUrl(ConfirmPinActivity.this, user);

                    // If no body can be built, the request is abandoned and reported as failure.
                    if (content == null) {
                        os.close();
                        msg.what = 4;
                        msg.arg1 = 1;
                        resultHandler.sendMessage(msg);
                        return;
                    }

                    try {
                        // getBytes() uses the platform default charset, which is UTF-8 on Android.
                        os.write(content.getBytes());
                        os.flush();
                    } finally {
                        os.close();
                    }

                    // Only HTTP 200 is read, and any other status counts as failure.
                    if (200 == con.getResponseCode()) {

                        InputStreamReader isr = new InputStreamReader(con.getInputStream());
                        // Reads in 1024-char chunks until end of stream, so a body of any length
                        // is collected in full.
                        char[] bb = new char[1024];
                        int len = 0;
                        StringBuffer sb = new StringBuffer();
                        try {
                            while ((len = isr.read(bb)) != -1) {
                                sb.append(bb, 0, len);
                            }
                        } finally {
                            isr.close();
                        }

                        // The body is trimmed before comparison, so "success\n" passes but
                        // "Success" fails.
                        if (sb.toString().trim().equals("success")) {
                            msg.what = 4;
                            msg.arg1 = 0;
                            resultHandler.sendMessage(msg);
                        } else {
                            msg.what = 4;
                            msg.arg1 = 1;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        msg.what = 4;
                        msg.arg1 = 1;
                        resultHandler.sendMessage(msg);
                    }
                    con.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    msg.what = 4;
                    msg.arg1 = 1;
                    resultHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.what = 4;
                    msg.arg1 = 1;
                    resultHandler.sendMessage(msg);
                } finally {
                    // Releases the connection on every path, including the exceptions caught
                    // above.
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }
}
