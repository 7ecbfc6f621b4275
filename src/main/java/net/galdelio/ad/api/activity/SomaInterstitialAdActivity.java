/*
 * Shows an interstitial ad whose HTML markup arrives as an intent extra and is rendered in a
 * WebView, optionally resized from width and height extras given in dp. A tap on the WebView runs
 * the static callback once and clears it; the skip button only finishes the activity. The caller
 * must assign the callback before starting the activity. onDestroy reports the dismissal to the
 * SDK listener wrapper and clears both static fields, so nothing carries over to the next
 * interstitial.
 */
package net.galdelio.ad.api.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import lanbevo.getpregnant.getbaby.flo.R;
import net.galdelio.ad.api.SomaSdk;
import net.galdelio.ad.api.utils.SomaCallbackOne;
import net.galdelio.ad.api.utils.SomaUtils;
import net.galdelio.ad.api.utils.WebViewUtils;

public class SomaInterstitialAdActivity extends Activity {
    public static final String URL_DATA = "url_data";
    public static final String URL_WIDTH = "url_width";
    public static final String URL_HEIGHT = "url_height";
    /**
     * Assigned by the requester before the activity starts. The touch handler nulls it right after
     * running it, so one tap sequence fires it at most once; onDestroy also clears it.
     */
    public static SomaCallbackOne<String> callback;

    /**
     * Markup for the activity currently showing, kept in a static field and reset to null in
     * onDestroy.
     */
    private static String urlData;

    /**
     * Uses a small finger-state machine so that a press and release counts as a click, while a
     * press, move and release counts as a drag and does not.
     */
    private void setOnTouchListener(View mediaWrapper) {
        mediaWrapper.setOnTouchListener(new View.OnTouchListener() {

            public static final int FINGER_UNDEFINED = 3;
            public static final int FINGER_RELEASED = 0;
            public static final int FINGER_TOUCHED = 1;
            public static final int FINGER_DRAGGING = 2;
            // Starts as RELEASED. UNDEFINED marks any sequence the machine does not recognise,
            // such as a second down without an up.
            private int fingerState = FINGER_RELEASED;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down only counts as a touch when it comes from RELEASED; from any
                        // other state it moves to UNDEFINED.
                        if (fingerState == FINGER_RELEASED) fingerState = FINGER_TOUCHED;
                        else fingerState = FINGER_UNDEFINED;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Example: DOWN then UP goes TOUCHED, then this branch runs the callback.
                        // DOWN, MOVE, UP goes TOUCHED, DRAGGING, then RELEASED with no callback.
                        // An UP from UNDEFINED also runs the callback.
                        if (fingerState == FINGER_DRAGGING) fingerState = FINGER_RELEASED;
                        else {
                            fingerState = FINGER_RELEASED;
                            if (callback != null) {
                                callback.run(null);
                                callback = null;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A move is only a drag after a touch or an ongoing drag; a move with no
                        // prior down goes UNDEFINED.
                        if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING)
                            fingerState = FINGER_DRAGGING;
                        else fingerState = FINGER_UNDEFINED;
                        break;

                    default:
                        fingerState = FINGER_UNDEFINED;
                }
                // Returning false leaves the event unconsumed, so the WebView still handles it
                // after this listener.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soma_activity_interstitial);

        findViewById(R.id.iv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webview);
        WebViewUtils.initWebView(webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Both extras default to 0, and the layout size is only overridden when both are positive.
        // The dp values are converted to pixels before use.
        int width = getIntent().getIntExtra(URL_WIDTH, 0);
        int height = getIntent().getIntExtra(URL_HEIGHT, 0);
        if (width > 0 && height > 0) {
            webView.getLayoutParams().width = SomaUtils.dip2px(this, width);
            webView.getLayoutParams().height = SomaUtils.dip2px(this, height);
        }

        urlData = getIntent().getStringExtra(URL_DATA);
        if (!TextUtils.isEmpty(urlData)) {
            //remove padding,margin
            String styleStr = "<HEAD><style>*,body,html,div,p,img{border:0;margin:0;padding:0;} </style></HEAD>";
            webView.loadData(styleStr + urlData, "text/html", "UTF-8");
        }
        setOnTouchListener(webView);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the activity closes, whether through the skip button or otherwise, so a
        // dismissal is always reported to the wrapper.
        SomaSdk.getSomaListenerWrapper().onInterstitialDismissed();

        urlData = null;
        callback = null;
    }
}
