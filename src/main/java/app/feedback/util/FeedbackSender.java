/*
 * Sends a feedback message to a configured URL on a background thread and reports its progress
 * through the registered ArticleActionHandler. sendFeedback fills in the activity's screen name
 * and a title string. sendFeedbackAsync then opens a POST connection and asks buildFeedbackBody
 * for a form-encoded body. That body's data field is the message plus the getSystemInfo output,
 * AES-encrypted with a key derived from the title. Each stage reports a status label through
 * reportStatus, ending in success or in one of five numbered failures.
 */
package app.feedback.util;

import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import lanbevo.getpregnant.getbaby.flo.R;
import app.article.action.ActionHandlerHolder;
import app.article.action.ArticleActionHandler;
import app.crypto.AesCrypto;
import app.crypto.Md5Hasher;
import app.lp.insight.ui.BaseInsightActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.TimeZone;

/**
 * Send Feedback.
 */

public class FeedbackSender {

    /**
     * Produces "subject=<encoded title>&data=<hex ciphertext>&version=<version code>", or null
     * when no key or no ciphertext can be made; the caller treats null as failure 1.
     */
    private static String buildFeedbackBody(Context context, String newspaperTitle, String body){
        StringBuffer contentStringBuffer = new StringBuffer();
        contentStringBuffer.append("subject=").append(URLEncoder.encode(newspaperTitle)).append("&data=");
        // The key depends only on the title, so every message sent with the same title is
        // encrypted with the same key.
        String keyStr = "email=" + newspaperTitle;
        String key = new Md5Hasher().md5Hex(keyStr);
        // A null, empty or shorter-than-16-character hash aborts the body; a longer one, such as a
        // 32-character hex digest, is cut to its first 16 characters on the next step.
        if (key == null || key.equals("") || key.length() < 16) {
            return null;
        }
        key = key.substring(0, 16);
        // A blank line separates the user's text from the device details appended after it.
        String plainText = body + "\n\n" + getSystemInfo(context);
        byte[] cipherText = AesCrypto.aesEncrypt(key, plainText);
        if (cipherText == null) {
            return null;
        }
        String encryptedMessage = AesCrypto.toHex(cipherText);
        contentStringBuffer.append(encryptedMessage).append("&version=").append(AdConfig.getInstance().getVersionCode(context));
        Log.e("AutoFeedback", contentStringBuffer.toString());
        return contentStringBuffer.toString();
    }

    /**
     * Passes the screen name and status label to the handler's onEmailSent; when no handler has
     * been set in ActionHandlerHolder, the status is dropped silently.
     */
    public static void reportStatus(final Context context, final String screenName, final String status) {
        ArticleActionHandler handler = ActionHandlerHolder.getInstance().getHandler();
        if (handler != null) {
            handler.onEmailSent(context, screenName, status);
        }
    }

    /**
     * The activity's screenName is what every status report for this send carries; the subject
     * comes from a string resource.
     */
    public static void sendFeedback(BaseInsightActivity activity, final String content){
        sendFeedbackAsync(activity, activity.screenName, activity.getString(R.string.insight_auto_feedback_title), content);
    }

    /**
     * Returns at once; the network work runs on a new thread, so status callbacks arrive off the
     * caller's thread.
     */
    public static void sendFeedbackAsync(final Context context, final String screenName, final String newspaperTitle, final String body){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                HttpURLConnection urlConnection = null;
                try {
                    // Labels read "auto feedback email" followed by start, success or a numbered
                    // failure: 1 body not built, 2 reply other than "success", 3 non-200 status, 4
                    // bad URL, 5 I/O error.
                    reportStatus(context, screenName, "自动反馈邮件-开始");
                    URL url = new URL(AdConfig.getInstance().getFeedbackUrl(context));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // 设置是否向HttpURLConnection输出
                    urlConnection.setDoOutput(true);
                    // 设置是否从HttpURLConnection读入，默认情况下是true;
                    urlConnection.setDoInput(true);
                    // Connecting and reading each give up after 10 seconds, which surfaces as an
                    // IOException and thus failure 5.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("Charset", "utf-8");

                    // The output stream is opened before the body is built, so a null body still
                    // needs the close on the failure path below.
                    OutputStream outputStream = urlConnection.getOutputStream();

                    String content = buildFeedbackBody(context, newspaperTitle, body);
                    if(content == null) {
                        outputStream.close();
                        reportStatus(context, screenName, "自动反馈邮件-失败1");
                        return;
                    }
                    outputStream.write(content.getBytes());
                    outputStream.flush();
                    outputStream.close();

                    // Reading the response code sends the written body and waits for the reply.
                    final int statusCode = urlConnection.getResponseCode();
                    if(HttpURLConnection.HTTP_OK  == statusCode){
                        // 读取返回内容
                        InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                        char[] temp = new char[1024];
                        int bufferLen;
                        StringBuffer resultStringBuffer = new StringBuffer();
                        // Reads the reply in chunks of up to 1024 characters until the stream
                        // reports end of data with -1.
                        while((bufferLen = inputStreamReader.read(temp)) != -1){
                            resultStringBuffer.append(temp, 0, bufferLen);
                        }
                        inputStreamReader.close();
                        String result = resultStringBuffer.toString().trim();
                        // Only the exact reply "success", after trimming surrounding whitespace,
                        // counts as success; any other text is appended untrimmed to failure 2.
                        if(result.equals("success")){
                            reportStatus(context, screenName, "自动反馈邮件-成功");
                        }else{
                            reportStatus(context, screenName, "自动反馈邮件-失败2-" + resultStringBuffer.toString());
                        }
                    }else
                    {
                        reportStatus(context, screenName, "自动反馈邮件-失败3");
                    }
                    urlConnection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    reportStatus(context, screenName, "自动反馈邮件-失败4");
                } catch (IOException e) {
                    e.printStackTrace();

                    reportStatus(context, screenName, "自动反馈邮件-失败5");
                } finally {
                    // Disconnecting here also covers the early return and both exception paths,
                    // which skip the disconnect inside the try.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }


        }).start();
    }

    /**
     * Builds text such as "System info(Version: x, Model: y, OS: z, Screen: 1080x1920,
     * 480Dpi,en_US, Don't keep activites: off, PST)" after a dashed line, then the package name on
     * its own line.
     */
    public static String getSystemInfo(Context context){
        StringBuffer info = new StringBuffer();
        info.append("------------------------------------------------\n");
        info.append("System info(");
        info.append("Version: ").append(AdConfig.getInstance().getVersionName(context));
        info.append(", Model: ").append(android.os.Build.MODEL);
        info.append(", OS: ").append(android.os.Build.VERSION.RELEASE);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        info.append(", Screen: ").append(ScreenUtils.getScreenWidth(context)).append("x").append(ScreenUtils.getScreenHeight(context)).append(", ").append(displayMetrics.densityDpi).append("Dpi");
        info.append(",").append(context.getResources().getConfiguration().locale.getLanguage())
                .append("_").append(context.getResources().getConfiguration().locale.getCountry());
        // Reads the developer setting that finishes activities as soon as they are left; any
        // nonzero value prints "on", and a missing value defaults to 0, printing "off".
        boolean notKeepSetting = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
        info.append(", Don't keep activites: ").append(notKeepSetting ? "on" : "off");
        // Uses the short standard-time name of the default time zone even while daylight saving is
        // in effect.
        String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        info.append(", ").append(timezone);
        info.append(")\n");
        info.append(context.getPackageName());
        return info.toString();
    }
}
