// Stand-in for a part of the Soma ad SDK that the tree lacks: sets up the WebView of a full-screen HTML ad.
package net.galdelio.ad.api.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

    public static void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }
}
