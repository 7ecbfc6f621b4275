/*
 * Sends the day's pending push records to a push server over HTTP. sendPendingRecords checks on
 * the caller's thread for an FCM token and for records that differ from the last successful send.
 * It then drops records whose push time is not after today's start and posts the rest on a new
 * background thread. Only a response body containing "success" leads to
 * PushRecordStore.saveTokenState. Any other outcome is reported to EventTracker together with the
 * result text. A previously saved token that differs from the current one is sent along as
 * badtoken.
 */
package app.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import app.backup.DebugLog;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.period.config.PeriodSettings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FCM 推送发送器，负责向推送服务器提交待发送的推送记录。
 */
public class PushSender {

    private static PushSender instance;

    private PushSender() {
    }

    public static PushSender getInstance() {
        if (instance == null) {
            instance = new PushSender();
        }
        return instance;
    }

    public void sendPendingRecords(final Context context) {
        if (context == null) {
            return;
        }

        final String token = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token stops here, and nothing is queued.
        if (TextUtils.isEmpty(token)) {
            DebugLog.log("fcm", "token isEmpty");
            return;
        }
        if (!PushRecordStore.getInstance().hasNewData(context)) {
            DebugLog.log("fcm", "has no new Data");
            return;
        }
        DebugLog.log("fcm", "has new Data");
        // hasNewData has already run the day check, so this read does not clear anything.
        JSONArray array = PushRecordStore.getInstance().getCurrentRecords(context);
        if (array == null || array.length() <= 0) {
            return;
        }

        try {
            JSONArray preArray = new JSONArray();
            long todayStart = DateHelper.truncateToDayMillis(System.currentTimeMillis());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                PushRecord record = PushRecord.fromJson(jsonObject);
                if (record != null) {
                    // The test is strictly greater than today's start. Example: 08:00 yesterday is
                    // dropped, and exactly 00:00 today is dropped too.
                    if (record.pushTime > todayStart) {
                        preArray.put(jsonObject);
                    } else {
                        DebugLog.log("fcm", "Clear " + record.recordId);
                    }
                } else {
                    preArray.put(jsonObject);
                }
            }
            // If parsing throws midway, array keeps the unfiltered list.
            array = preArray;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (array == null || array.length() <= 0) {
            return;
        }
        final String payload = array.toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The setting is read on the worker thread at send time, so it can change between
                // the checks above and the send.
                if (!PeriodSettings.getInstance().notificationEnabled) {
                    return;
                }

                String result = postToServer(context, token, payload,
                        "https://push.example/gapi/notice");
                // The result is never null: it is "success", the response body, an empty string,
                // or the parameter message.
                if (result.equals("success")) {
                    PushRecordStore.getInstance().saveTokenState(context, token, payload);
                    EventTracker.logSelectContent(context, "FCM", "success");
                } else {
                    // Two events are logged per failure: a running total and one keyed by the
                    // result text, which may be empty.
                    EventTracker.logSelectContent(context, "FCM", "error-总计");
                    EventTracker.logSelectContent(context, "FCM", "error-" + result);
                }
            }
        }).start();
    }

    /**
     * Returns "success" only on HTTP 200 with a body containing "success". Any other 200 returns
     * the body text, a non-200 response or an exception returns "", and an empty token or JSON
     * returns a fixed message.
     */
    private String postToServer(Context context, String token, String json, String endpoint) {
        String result = "";
        URL url;
        OutputStream out = null;
        InputStreamReader in = null;
        HttpURLConnection urlConn = null;
        try {
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(json)) {
                return "Params is not right!";
            }
            url = new URL(endpoint);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(10000);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("Charset", "utf-8");

            String data = buildPostData(context, token, json);
            if (data != null) {
                out = urlConn.getOutputStream();
                // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
                out.write(data.getBytes());
                // getResponseCode sends the request and waits for the status line, within the 10 s
                // timeouts set above.
                if (200 == urlConn.getResponseCode()) {
                    in = new InputStreamReader(urlConn.getInputStream());
                    char buff[] = new char[8192];
                    int charRead;
                    StringBuffer sb = new StringBuffer();
                    while ((charRead = in.read(buff)) != -1) {
                        sb.append(buff, 0, charRead);
                    }
                    result = sb.toString();
                    DebugLog.log("fcm", result);
                    if (result.contains("success")) {
                        return "success";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
                if (null != in) {
                    in.close();
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 构建 POST 请求数据。
     */
    private String buildPostData(Context context, String token, String payload) {
        StringBuffer sb = new StringBuffer();
        sb.append("token=").append(token);
        sb.append("&data=").append(payload);
        String badToken = PushRecordStore.getInstance().getToken(context);
        // The stored token is the one saved at the last success. It is added only when it is
        // non-empty and differs from the current FCM token.
        if (!TextUtils.isEmpty(badToken) && !badToken.equals(token)) {
            sb.append("&badtoken=");
            sb.append(badToken);
        }
        DebugLog.log("getPostData", sb.toString());
        return sb.toString();
    }
}
