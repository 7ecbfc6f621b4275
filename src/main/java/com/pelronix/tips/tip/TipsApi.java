package com.pelronix.tips.tip;

import android.content.Context;

import tips.util.LocaleUtils;
import tips.util.Logger;
import app.network.NetworkUtils;
import tips.util.TipsTracker;
import tips.util.TipsUuid;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsApi {

    private static String baseUrl = "https://service.tipsfeed.example/api/";
    private static final String postUrl = baseUrl + "post.php";
    private static final String priseUrl = baseUrl + "prise.php";
    private static final String tipsUrl = baseUrl + "tipsga.php";
    private static long lastRequestTime;

    //主动请求tips
    public static void requestTipsByPeriod(Context context, final DebugTipsActivity.DataCallback callback, int datePeriod) {
        Logger.logLong("datePeriod = " + datePeriod);
        String newUrl = tipsUrl;
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStreamReader in = null;
        String test = "";

        try {
            urlConnection = (HttpURLConnection)new URL(newUrl).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(10*1000);
            urlConnection.setReadTimeout(10*1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary="+"------***&&^&$%5123");
            Map<String, String> params = buildDatePeriodParams(context, datePeriod);
            String paramsData = encodeMultipart(params);
            test = buildParamString(params);
            os = urlConnection.getOutputStream();
            os.write(paramsData.getBytes());
            os.flush();
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = new InputStreamReader(urlConnection.getInputStream());
                char[] buffer = new char[8*1024];
                StringBuffer stringBuffer = new StringBuffer();
                int b;
                while ((b = in.read(buffer)) != -1) {
                    stringBuffer.append(buffer,0,b);
                }
                String result = decodeResponse(stringBuffer.toString());
                Logger.logLong(test);
                Logger.logLong(result);
                JSONObject resultObj = new JSONObject(result);
                Logger.logLong(resultObj.toString());
                if (resultObj.optInt("code") == 200) {
                    TipsManager.getInstance().setPostListFromJson(context, resultObj);
                    callback.onResult(true, "获取数据成功！");
                } else if (callback != null) callback.onResult(false, "请求数据：" + test + "\n"
                        + "返回数据：" + resultObj.toString());
            } else if (callback != null) {
                callback.onResult(false, "responseCode=" + responseCode + " 请求数据：" + test);
            }
        } catch (Exception e) {
            callback.onResult(false, "异常：" + e.toString() + "请求数据：" + test);
            Logger.logLong("Exception = " + e.toString());
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //请求tips列表，失败时上报
    public static void loadTips(final Context context) {
        lastRequestTime = System.currentTimeMillis();
        String newUrl = postUrl;
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStreamReader in = null;
        String encodeParams = "";
        String result = "";
        try {
            urlConnection = (HttpURLConnection)new URL(newUrl).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(10*1000);
            urlConnection.setReadTimeout(10*1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary="+"------***&&^&$%5123");
            Map<String, String> params = buildTipsParams(context);
            encodeParams = encodeMultipart(params);
            String test = buildParamString(params);
            String sendMsg = encodeParams(params);
            os = urlConnection.getOutputStream();
            os.write(encodeParams.getBytes());
            os.flush();
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = new InputStreamReader(urlConnection.getInputStream());
                char[] buffer = new char[8*1024];
                StringBuffer stringBuffer = new StringBuffer();
                int b;
                while ((b = in.read(buffer)) != -1) {
                    stringBuffer.append(buffer,0,b);
                }
                result = stringBuffer.toString();
                String data = decodeResponse(stringBuffer.toString());
                Logger.logLong(data);
                JSONObject resultObj = new JSONObject(data);
                if (resultObj.optInt("code") == 200) {
                    TipsManager.getInstance().setPostListFromJson(context, resultObj);
                    TipsTracker.trackListLoadTime(context, System.currentTimeMillis() - lastRequestTime);
                } else if (resultObj.optInt("code") != -1) {
                    sendMail("获取tips的接口返回数据出错", data + "  请求参数：" + sendMsg);
                    TipsTracker.trackListReturnError(context, "code=" + resultObj.optInt("code"));
                }
                return;
            } else {
                if(NetworkUtils.isNetworkConnected(context))
                    TipsTracker.trackListLoadError(context, "responseCode=" + responseCode + " 请求参数：" + test);
                else TipsTracker.trackListLoadError(context, "用户无网络");
            }

        } catch (JSONException e) {
            if(NetworkUtils.isNetworkConnected(context))
                TipsTracker.trackListLoadError(context, "JSONException" + " 返回数据：" + result);
            else TipsTracker.trackListLoadError(context, "用户无网络");
        } catch (Exception e) {
            if(NetworkUtils.isNetworkConnected(context))
                TipsTracker.trackListLoadError(context, e.getClass().getName());
            else TipsTracker.trackListLoadError(context, "用户无网络");
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void submitPriseAsync(final Context context, final int postId, final int type) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                TipsManager.getInstance().updatePostStatus(postId, type == 1 ? 1 : 0);
                if (type == 1) TipsTracker.trackLike(context, postId);
                else TipsTracker.trackUnlike(context, postId);
                uploadPrise(context, postId, type);
            }
        }).start();
    }

    public static void uploadPrise(Context context, int postId, int type) {
        String newUrl = priseUrl;
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStreamReader in = null;
        String encodeParams = "";
        try {
            urlConnection = (HttpURLConnection)new URL(newUrl).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(10*1000);
            urlConnection.setReadTimeout(10*1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary="+"------***&&^&$%5123");
            Map<String, String> params = buildPriseParams(context, postId, type);
            encodeParams = encodeMultipart(params);
            os = urlConnection.getOutputStream();
            os.write(encodeParams.getBytes());
            os.flush();
            os.close();
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = new InputStreamReader(urlConnection.getInputStream());
                char[] buffer = new char[8*1024];
                StringBuffer stringBuffer = new StringBuffer();
                int b;
                while ((b = in.read(buffer)) != -1) {
                    stringBuffer.append(buffer,0,b);
                }
                String result = stringBuffer.toString();
                JSONObject resultObj = new JSONObject(result);
                resultObj.optInt("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Map<String, String> buildTipsParams(Context context) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", context.getPackageName());
        params.put("devicetoken", TipsUuid.getOrCreateUuid(context));
        Logger.logLong("uuid = " + TipsUuid.getOrCreateUuid(context));
        params.put("lan", LocaleUtils.getLocaleCode(context));
        TipsManager.getInstance().setLanguage(context, LocaleUtils.getLocaleCode(context));
        params.put("page", "1");
        params.put("pagesize", "10");
        params.put("apisetting", TipsManager.getInstance().getApiSetting());
        params.put("viewdata", TipsManager.getInstance().getUploadJson());
        Logger.logLong("LanguageUtil.getAppLanguage(context) = " + LocaleUtils.getLocaleCode(context));
        Logger.logLong("TipsOperator.getInstance().getShowedTipsId() = " + TipsManager.getInstance().getUploadJson());
        Logger.logLong("apisetting = " + TipsManager.getInstance().getApiSetting());
        return params;
    }

    private static Map<String, String> buildPriseParams(Context context, int tipsId, int type) throws JSONException {
        Map<String, String> params = new HashMap<>();
        JSONObject content = new JSONObject();
        content.put("devicetoken", TipsUuid.getOrCreateUuid(context));
        content.put("lan", LocaleUtils.getLocaleCode(context));
        content.put("prisedata", "{\"" + tipsId + "\"," + type + "}");
        params.put("prisedata", content.toString());
        return params;
    }

    //发送数据到开发者邮箱
    public static void sendMail(String subject, String message) {
        HttpURLConnection urlConnection = null;
        InputStreamReader in = null;
        try {
            urlConnection = (HttpURLConnection)new URL(buildMailUrl(subject, message)).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(10*1000);
            urlConnection.setReadTimeout(10*1000);
            urlConnection.setRequestMethod("GET");
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = new InputStreamReader(urlConnection.getInputStream());
                char[] buffer = new char[8*1024];
                StringBuffer stringBuffer = new StringBuffer();
                int b;
                while ((b = in.read(buffer)) != -1) stringBuffer.append(buffer,0,b);
                String result = stringBuffer.toString();
                Logger.logLong("result = " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String buildMailUrl(String subject, String message) {
        String subjectStr = "&subject=" + subject;
        String messageStr = "&message=" + message;
        try {
            subjectStr = "&subject=" + URLEncoder.encode(subject, "utf-8");
            messageStr = "&message=" + URLEncoder.encode(message, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "https://mail.tipsdesk.example/mailapi.php?to=first@mail.example,second@mail.example" + subjectStr + messageStr;
    }

    private static String encodeMultipart(Map<String, String> params){
        final String BOUNDARY = "------***&&^&$%5123";
        String end = "\r\n--"+ BOUNDARY + "--" + "\r\n";
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            sb.append("\r\n");
            sb.append("--").append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n\r\n");
            sb.append(value);
        }
        sb.append(end);
        return sb.toString();
    }

    private static Map<String, String> buildDatePeriodParams(Context context, int datePeriod) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", context.getPackageName());
        params.put("lan", LocaleUtils.getLocaleCode(context));
        TipsManager.getInstance().setLanguage(context, LocaleUtils.getLocaleCode(context));
        params.put("dateperiod", String.valueOf(datePeriod));
        return params;
    }

    private static String buildParamString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (String key : params.keySet()) {
            builder.append(key + "=" + params.get(key) + "&");
        }
        if (builder.length() > 1) builder.deleteCharAt(builder.length() - 1);
        builder.append("}");
        return builder.toString();
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (String key : params.keySet()) {
            builder.append(key + "=" + params.get(key) + "&");
        }
        if (builder.length() > 1) builder.deleteCharAt(builder.length() - 1);
        builder.append("}");
        String url = builder.toString();
        try {
            url = URLEncoder.encode(builder.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.logLong("UnsupportedEncodingException = " + e.toString());
        }
        return url;
    }

    //解密返回数据：前半部分字符对应的偶数位与密钥异或，其余字符不变
    public static String decodeResponse(String source) {
        String result = null;
        char[] ss = source.toCharArray();
        int ssCount = ss.length;
        int times = ssCount / 2;
        char[] str = {'K', 'E', 'Y', 'K', 'E', 'Y'};
        for (int i = 0; i < times; i++) {
            ss[2 * i] = (char)(ss[2 * i] ^ str[i % 6]);
            if (ss[2 * i] == '\u0000') ss[2 * i] = str[i % 6];
        }
        result = new String(ss);
        return result;
    }
}
