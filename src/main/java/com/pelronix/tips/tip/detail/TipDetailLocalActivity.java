/*
 * Shows one tip post inside a WebView by loading a local detail page and, once that page finishes,
 * passing the post's JSON to it through a JavaScript call. Posts come from the launching intent
 * or, failing that, from TipsManager. The current index into that list drives the page content,
 * the toolbar tint, the image cache lookup and the bottom links to neighbouring posts, and a stack
 * of visited indexes supports going back. The WebViewClient callbacks share the pageReady,
 * redirecting, loadError and contentLoaded flags to tell real completions from redirected ones and
 * to time loads. AdManager's first ad fills a card under the page, and its second ad is preloaded
 * on a timer and offered full-screen when the user leaves.
 */
package com.pelronix.tips.tip.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.pelronix.tips.tip.BaseActivity;
import com.pelronix.tips.tip.Post;
import com.pelronix.tips.tip.TipsManager;
import com.pelronix.tips.view.CustomScrollView;

import lanbevo.getpregnant.getbaby.flo.R;
import app.tips.MenuIds;
import app.tips.StringIds;
import app.tips.ViewIds;
import tips.ads.AdContent;
import tips.ads.AdListener;
import tips.ads.AdManager;
import tips.util.ActivityUtil;
import tips.util.DiskCacheUtils;
import tips.util.ImageUtils;
import tips.util.LocaleUtils;
import tips.util.Logger;
import app.network.NetworkUtils;
import tips.util.SnackbarHelper;
import tips.util.TipsEventForwarder;
import tips.util.DrawableUtils;
import tips.util.TipsTracker;
import tips.util.TouchUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TipDetailLocalActivity extends BaseActivity {
    /**
     * Non-null posts, in display order, filled by addPosts; every index used with currentPosition
     * refers to this list.
     */
    List<Post> posts = new ArrayList<>();
    /**
     * Key of a cached image passed in by the caller; it is deleted when the activity is destroyed
     * and whenever the user moves to another post.
     */
    String cacheKey;
    WebView webView;
    SwipeRefreshLayout refreshLayout;
    Toolbar toolbar3;
    CardView adLayout;
    CustomScrollView scrollView;
    View navigateLayout;
    View navigatePreLayout;
    View navigateNextLayout;
    ImageView navigatePreImage;
    ImageView navigateNextImage;
    View navigateGapView;
    /**
     * Index of the shown post in posts; addPosts clamps it into range and navigateToPost changes
     * it only to a valid index.
     */
    int currentPosition;
    /**
     * Counts page completions since the bottom navigation was last reset, so only the first
     * completion builds the navigation; the click handlers reset it to 0.
     */
    int bottomShowCount = 0;
    boolean firstBottomShow = true;
    /**
     * False while a page is loading; onPageStarted clears it and onPageFinished sets it again
     * unless the finish belongs to a load that was replaced by a redirect.
     */
    boolean pageReady = true;
    /**
     * Set when shouldOverrideUrlLoading starts a new load while another is still running, so that
     * the aborted load's onPageFinished is ignored.
     */
    boolean redirecting = false;
    /**
     * Set only by main-frame errors and cleared at each page start, so failed sub-resources do not
     * stop load-time tracking.
     */
    boolean loadError = false;
    /**
     * 0 until the first menu creation resolves it; 1 means the post has an image and the toolbar
     * is at the top, 2 no image at the top, 3 scrolled down.
     */
    int toolbarStyle = 0;
    /**
     * Both set at each local page start; loadStartTime is used for the load-time event,
     * pageStartTime for the stay-time events.
     */
    long loadStartTime;
    long pageStartTime;
    /**
     * Whether the current local page finished without being tracked yet; onDestroy reports posts
     * whose content never finished loading.
     */
    boolean contentLoaded = false;
    // set once the full-screen ad has been shown; the activity then finishes on resume
    private boolean adClosed = false;
    /**
     * Time the ad timer was started; tryShowFullAd compares against it to decide whether the
     * full-screen ad may show.
     */
    private long enterTime;
    private Handler handler;
    private Runnable preloadRunnable;
    private int toolbarRed;
    private int toolbarGreen;
    private int toolbarBlue;
    /**
     * Indexes of posts the user left through the bottom navigation; onBackPressed pops them before
     * leaving the activity.
     */
    private Stack<Integer> historyStack = new Stack<Integer>();
    // whether the page currently shown in the web view is the local detail page
    private volatile boolean localPageShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.tips_activity_tip_detail;
    }

    @Override
    public void initContent() {
        // preload before loadUrl
        scheduleAdPreload();
        // Each step below reads views bound in initViews, so the base class must call initViews
        // before this method.
        refreshLayout.setColorSchemeResources(R.color.tips_refresh_color1, R.color.tips_refresh_color2,
                R.color.tips_refresh_color3);
        refreshLayout.setProgressViewOffset(false, dpToPx(this, 5), dpToPx(this, 60));
        // Intent position and list are read before addPosts so that null entries can shift the
        // position down.
        currentPosition = getIntent().getIntExtra("extra_post_position", 0);
        cacheKey = getIntent().getStringExtra("extra_cache_image_url");
        List<Post> postList = getIntent().getParcelableArrayListExtra("extra_post_list");
        // An empty or missing list falls back to the shared reversed post list.
        if (postList == null || postList.size() == 0) {
            postList = TipsManager.getInstance().getReversedPosts();
        }
        addPosts(postList);
        // With no usable posts addPosts leaves currentPosition at 0, which equals posts.size() and
        // ends the activity here before any posts.get call.
        if (posts == null || currentPosition >= posts.size()) {
            finish();
            return;
        }

        // A post with an image gets the white back arrow, which shows over the image at the top of
        // the page.
        if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition)))) {
            toolbar3.setNavigationIcon(R.drawable.tips_vector_ic_back_arrow_color_white);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // The same bridge is registered under two names so the page can call it by either.
        webView.addJavascriptInterface(new JsBridge(), "TipDetailLocalActivity");
        webView.addJavascriptInterface(new JsBridge(), "Ga_Localjs");

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAllowFileAccess(true);
        // The page is always the local detail page with the display query; the post itself is
        // injected later by loadPostIntoWebView.
        final String url = DetailLocalChecker.getDetailUrl(this);
        final String loadUrl = buildUrl(url);
        webView.loadUrl(loadUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // skip the finish event that belongs to a redirected load
                if (!redirecting) {
                    pageReady = true;
                }
                if (pageReady && !redirecting) {
                    Logger.logDebug("onPageFinished " + url);
                    // page load ready
                    if (url.startsWith("file://") && !loadError && !contentLoaded) {
                        TipsTracker.trackDetailLoadTime(TipDetailLocalActivity.this, 101, posts.get
                                (currentPosition).id, System.currentTimeMillis() - loadStartTime);
                    }
                    contentLoaded = true;
                    // Only the local page receives the post JSON; remote pages reached by links
                    // just get the navigation and ad refresh.
                    if (url.startsWith("file://")) {
                        loadPostIntoWebView();
                    }
                    refreshNavigationAndAd();
                } else {
                    redirecting = false;
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logDebug("onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
                // Written on the UI thread and read by JsBridge on the WebView's JavaScript
                // thread, which is why the field is volatile.
                localPageShown = url != null && url.startsWith("file://");
                loadError = false;
                if (url.startsWith("file://")) {
                    // The toolbar is hidden on remote pages and shown again when the local page
                    // starts.
                    toolbar.setVisibility(View.VISIBLE);
                    // page load start
                    loadStartTime = pageStartTime = System.currentTimeMillis();
                    contentLoaded = false;
                } else {
                    toolbar.setVisibility(View.GONE);
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(true);
                // Marks a load in progress; shouldOverrideUrlLoading checks it to decide whether a
                // new URL is a redirect.
                pageReady = false;
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count as a load error; a failed image or script does
                // not.
                if (request.isForMainFrame()) {
                    loadError = true;
                }
                Logger.logDebug("onReceivedError " + error.toString());
            }

            @TargetApi(11)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Runs on the WebView's background thread for each resource; only a request whose
                // URL contains the post image's base name and ends with its extension is served
                // from the disk cache, and returning null lets the WebView fetch normally.
                String imageUrl = Post.getImageUrl(TipDetailLocalActivity.this, posts.get(currentPosition));
                String imageName = ImageUtils.getBaseName(imageUrl);
                String imageExtension = ImageUtils.getExtension(imageUrl);
                // find and use disk cache
                WebResourceResponse response = null;
                // An empty image name would match every URL, so it is excluded; for example, an
                // image named photo.jpg matches a request ending in /photo.jpg.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageName) //
                        && url.contains(imageName)//
                        && url.endsWith(imageExtension)) {
                    File cacheFile = DiskCacheUtils.getDiskCacheFile(TipDetailLocalActivity.this, imageUrl);
                    if (cacheFile != null && cacheFile.exists()) {
                        response = ImageUtils.openImageResponse(cacheFile);
                    }
                }
                if (response != null) {
                    Logger.logDebug("use cache Image");
                }
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that TipDetailNavigator handles inside the app are consumed here and never
                // reach the WebView.
                if (TipDetailNavigator.openInApp(TipDetailLocalActivity.this, url)) {
                    return true;
                }
                // if page is loading then redirect
                if (!pageReady) {
                    redirecting = true;
                }
                pageReady = false;
                // Only this exact URL is replaced by the local detail page; every other URL loads
                // in the same WebView.
                if (url.compareTo("https://www.facebook.com/dialog/return/close?#_=_") == 0) {
                    // the facebook dialog close page returns to the detail page
                    view.loadUrl(buildUrl(DetailLocalChecker.getDetailUrl(TipDetailLocalActivity.this)));
                } else {
                    view.loadUrl(url);
                }
                // Returning true after calling loadUrl keeps every navigation in this WebView
                // rather than handing it to another app.
                return true;
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                // Same disk cache lookup as the older overload, used on API 21 and above where the
                // request object carries the URL.
                String url = request.getUrl().toString();

                String imageUrl = Post.getImageUrl(TipDetailLocalActivity.this, posts.get(currentPosition));
                String imageName = ImageUtils.getBaseName(imageUrl);
                String imageExtension = ImageUtils.getExtension(imageUrl);

                // find and use disk cache
                WebResourceResponse response = null;
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageName) //
                        && url.contains(imageName)//
                        && url.endsWith(imageExtension)) {
                    File cacheFile = DiskCacheUtils.getDiskCacheFile(TipDetailLocalActivity.this, imageUrl);
                    if (cacheFile != null && cacheFile.exists()) {
                        response = ImageUtils.openImageResponse(cacheFile);
                    }
                }

                if (response != null) {
                    Logger.logDebug("use cache Image");
                }
                return response;
            }
        });
        // Toolbar colour channels are kept so the scroll listener can rebuild the colour with a
        // changing alpha.
        int color = getResources().getColor(R.color.tips_detail_toolbar);
        try {
            toolbarRed = Color.red(color);
            toolbarGreen = Color.green(color);
            toolbarBlue = Color.blue(color);
        } catch (Exception e) {
            TipsTracker.trackException(this, "TipDetailLocalActivity getColor " + e.toString());
        }

        scrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
            @Override
            public void onScroll(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Maps scroll in dp to alpha, reaching full opacity at 100 dp; for example, at
                // density 2 a scroll of 100 px is 50 dp, giving 50 * 255 / 100 = 127 after integer
                // division.
                int transParentValue = pxToDp(TipDetailLocalActivity.this, y) * 255 / 100;
                if (transParentValue > 255) {
                    transParentValue = 255;
                } else if (transParentValue < 0) {
                    transParentValue = 0;
                }
                // Above alpha 120 (about 47 dp of scroll) the toolbar switches to the scrolled
                // style 3; below it returns to style 1 or 2.
                if (transParentValue > 120) {
                    updateToolbarStyle(false, !TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition))));
                } else {
                    updateToolbarStyle(true, !TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition))));
                }
                toolbar.setBackgroundColor(Color.argb(transParentValue, toolbarRed, toolbarGreen, toolbarBlue));

            }
        });

        // The page still loads offline; the snackbar only tells the user the network is down.
        if (!NetworkUtils.isNetworkConnected(this)) {
            SnackbarHelper.showNetworkFailed(this);
        }
    }

    /**
     * Scrolls to the top and simulates a tap on the web view at half the screen width and 0.59 of
     * that as height, for example 540 and 318 on a 1080 px wide screen.
     */
    private void sizeWebViewToHalf() {
        scrollView.smoothScrollTo(0, 0);

        // simulate a click at the middle of the upper part of the web view
        int halfWidth = TouchUtils.getScreenWidth(this) / 2;
        double height = 0.59 * halfWidth;
        int halfHeight = (int) height;
        TouchUtils.simulateClick(webView, halfWidth, halfHeight);
        Logger.logDebug("halfWidth,halfHeight= " + halfWidth + " " + halfHeight);
    }

    /**
     * Returns true only when show was called on the second ad; callers then leave closing the
     * activity to the ad listener and onResume.
     */
    private boolean tryShowFullAd() {
        Logger.logDebug("canShowFullAD");
        boolean canShow = false;
        // Once the ad has been shown, later calls return false so callers close the activity
        // normally.
        if (adClosed) {
            return false;
        }
        // the full-screen ad is only shown after the page has been open long enough
        if (System.currentTimeMillis() - enterTime > TipsManager.getInstance().getAdTime() * 1000) {
            if (AdManager.getInstance().getSecondAd().isReady()) {
                canShow = true;
                AdManager.getInstance().getSecondAd().show(this, new AdListener() {
                    @Override
                    public void onResult(boolean success) {
                        // On success the web view is destroyed and onResume finishes the activity
                        // when it returns to the front; on failure the activity finishes at once.
                        adClosed = success;
                        if (success) {
                            webView.destroy();
                        } else {
                            finish();
                        }
                    }
                });
            }
        }
        Logger.logDebug("System.currentTimeMillis() - enterTime = " + (System.currentTimeMillis() - enterTime));
        Logger.logDebug("canShow = " + canShow);
        return canShow;
    }

    @Override
    public void setupActionBar() {
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public String getPageTitle() {
        return "Tips detail";
    }

    /**
     * Back first walks the WebView's own history, then the stack of visited posts, then tries the
     * full-screen ad, and only then closes the activity.
     */
    @Override
    public void onBackPressed() {
        // Dispatch the back button to the WebView to handle
        // javascript based navigation
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (!historyStack.empty()) {
            int pre = historyStack.pop();
            navigateToPost(pre);
        } else {
            if (!tryShowFullAd()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Rerun by invalidateOptionsMenu whenever updateToolbarStyle changes the style, so the back
     * arrow and share icon are retinted to match.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu color follows the toolbar style
        // toolbarStyle is last time's style
        int menuColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
        switch (toolbarStyle) {
            // Style 0 is resolved to 1 or 2 here from whether the current post has an image; the
            // position check keeps posts.get in range.
            case 0: {
                if (currentPosition < posts.size()) {
                    if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition)))) {
                        // semi-transparent
                        menuColor = ContextCompat.getColor(this, R.color.tips_detail_transparent_toolbar_content);
                        toolbarStyle = 1;
                    } else {
                        // white
                        menuColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
                        toolbarStyle = 2;
                    }
                }
            }
            break;
            case 1: {
                // semi transparent
                menuColor = ContextCompat.getColor(this, R.color.tips_detail_transparent_toolbar_content);
            }
            break;
            case 2: //white
            {
                menuColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
            }
            break;
            case 3: //semi
            {
                menuColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
            }
            break;
            default:
                break;
        }
        // The back arrow is retinted on every menu build, replacing the white icon set in
        // initContent.
        toolbar3.setNavigationIcon(DrawableUtils.tintDrawable(this, R.drawable.tips_vector_ic_back_arrow_color_primary, menuColor));

// Inflate the main menu.
        getMenuInflater().inflate(MenuIds.menu_tips_detail_dark, menu);
        MenuItem item = menu.findItem(ViewIds.action_share);
        if (item != null) {
            item.setIcon(DrawableUtils.tintDrawable(this, R.drawable.tips_vector_ic_share_dark, menuColor));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending ad preload so it does not run against a destroyed activity.
        handler.removeCallbacks(preloadRunnable);
        webView.destroy();
        ImageUtils.deleteImage(cacheKey);
        // Stay time runs from the last local page start, so each post visited through the
        // navigation is timed separately.
        if (posts != null && posts.size() > currentPosition) {
            TipsTracker.trackDetailStayTime(this, 101, posts.get(currentPosition).id, System
                    .currentTimeMillis() - pageStartTime);
            if (!contentLoaded) {
                TipsTracker.trackNotLoaded(this, posts.get(currentPosition).id);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow follows the same ad rule as back, but skips the web and post history.
            if (!tryShowFullAd()) {
                finish();
            }
            return true;
        }

        if (item.getItemId() == ViewIds.action_share) {
            shareCurrentPost();
            if (currentPosition >= 0 && currentPosition < posts.size()) {
                TipsTracker.trackShare(this, 101, posts.get(currentPosition).id);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by the full-screen ad listener; returning from the ad closes the detail page.
        if (adClosed) {
            adClosed = false;
            finish();
        }
    }

    /**
     * Shares the current post's title and link as plain text through the system chooser; it
     * assumes currentPosition is a valid index.
     */
    public void shareCurrentPost() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, posts.get(currentPosition).title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, posts.get(currentPosition).link);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(StringIds.tips_share)));
    }

    /**
     * Rounds to the nearest dp; for example, 3 px at density 2 is 1.5 + 0.5 = 2.0, giving 2.
     */
    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Appends the display query with "?", so the detail URL must not already carry a query; for
     * example, a 1080 px wide screen gives screenwidth=1080 followed by the locale, device type,
     * analog flag and package name.
     */
    private String buildUrl(String url) {
        int width = getResources().getDisplayMetrics().widthPixels;
        String localeCode = LocaleUtils.getLocaleCode(this);
        url += "?screenwidth=" + width + "&lan=" + localeCode + "&devicetype=1&analog=1&pkg=" + getPackageName();
        Logger.logDebug("url = " + url);
        return url;
    }

    /**
     * Must run before loadUrl; it records enterTime and preloads the second ad 2 seconds before it
     * may be shown, for example after 8000 ms when getAdTime is 10.
     */
    private void scheduleAdPreload() {
        Logger.logDebug("TipsOperator.getInstance().getTipDetailADTime() = " + TipsManager.getInstance().getAdTime());
        enterTime = System.currentTimeMillis();
        handler = new Handler();
        preloadRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("preLoadAd");
                AdManager.getInstance().getSecondAd().preload(TipDetailLocalActivity.this);
            }
        };
        handler.postDelayed(preloadRunnable, (TipsManager.getInstance().getAdTime() - 2) * 1000);
    }

    private void loadPostIntoWebView() {
        Logger.logDebug("loadWebData");
        Logger.logDebug(posts.get(currentPosition).rawJson);
        // Passes the raw JSON as the argument of the page's showtipsdetail function; each % is
        // escaped as %25 so that percent-decoding of the javascript: URL does not alter it.
        webView.loadUrl("javascript:showtipsdetail(" + posts.get(currentPosition).rawJson.replace("%", "%25") + ")");
    }

    private void refreshNavigationAndAd() {
        // Preload the first ad
        AdManager.getInstance().getFirstAd().preload(this);
        // status detect
        if (ActivityUtil.isActivityDestroyed(this)) {
            Logger.logDebug("activityIsDestroyed");
            return;
        }
        scrollView.smoothScrollTo(0, 0);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Pull to refresh is enabled only while a page loads; it is turned off once the page has
        // finished.
        refreshLayout.setEnabled(false);

        bottomShowCount += 1;
        // Later finishes, such as those of remote pages opened from the local one, keep the
        // navigation and ad as they were.
        if (bottomShowCount > 1) {
            Logger.logDebug("showBottomTimes > 1");
            return;
        }
        if (firstBottomShow) {
            firstBottomShow = false;
        }
        // The pre layout leads to currentPosition + 1 and shows that post's image in
        // navigatePreImage; the next layout leads to currentPosition - 1 and shows its image in
        // navigateNextImage.
        if (posts.size() == 1) {
            navigateLayout.setVisibility(View.GONE);
        } else {
            navigateLayout.setVisibility(View.VISIBLE);
            // At the last index only the link to index - 1 is shown; posts.size() is at least 2
            // here, so index - 1 is valid.
            if (currentPosition == posts.size() - 1) {
                navigatePreLayout.setVisibility(View.GONE);
                navigateGapView.setVisibility(View.GONE);
                navigateNextLayout.setVisibility(View.VISIBLE);
                // update pic
                if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition - 1)))) {
                    DrawableTypeRequest imageLoader = Glide.with(TipDetailLocalActivity.this).load(Post.getBestImageUrl(posts.get(currentPosition - 1)));
                    imageLoader.placeholder(R.drawable.tips_default_image);
                    imageLoader.crossFade();
                    imageLoader.into(navigateNextImage);
                } else {
                    DrawableTypeRequest imageLoader = Glide.with(TipDetailLocalActivity.this).load(Integer.valueOf(R.drawable.tips_bg_post_detail_default));
                    imageLoader.crossFade();
                    imageLoader.into(navigateNextImage);
                }
            } else if (currentPosition == 0) {
                navigatePreLayout.setVisibility(View.VISIBLE);
                navigateGapView.setVisibility(View.GONE);
                navigateNextLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition + 1)))) {
                    DrawableTypeRequest imageLoader = Glide.with(TipDetailLocalActivity.this).load(Post.getBestImageUrl(posts.get(currentPosition + 1)));
                    imageLoader.placeholder(R.drawable.tips_default_image);
                    imageLoader.crossFade();
                    imageLoader.into(navigatePreImage);
                } else {
                    DrawableTypeRequest imageLoader = Glide.with(TipDetailLocalActivity.this).load(Integer.valueOf(R.drawable.tips_bg_post_detail_default));
                    imageLoader.crossFade();
                    imageLoader.into(navigatePreImage);
                }
            } else {
                // In the middle both links and the gap between them are shown.
                navigatePreLayout.setVisibility(View.VISIBLE);
                navigateGapView.setVisibility(View.VISIBLE);
                navigateNextLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition - 1)))) {
                    DrawableTypeRequest imageLoader = Glide.with(TipDetailLocalActivity.this).load(Post.getBestImageUrl(posts.get(currentPosition - 1)));
                    imageLoader.placeholder(R.drawable.tips_default_image);
                    imageLoader.crossFade();
                    imageLoader.into(navigateNextImage);
                } else {
                    DrawableTypeRequest imageLoader = Glide.with(TipDetailLocalActivity.this).load(Integer.valueOf(R.drawable.tips_bg_post_detail_default));
                    imageLoader.crossFade();
                    imageLoader.into(navigateNextImage);
                }

                if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition + 1)))) {
                    DrawableTypeRequest imageLoader = Glide.with(TipDetailLocalActivity.this).load(Post.getBestImageUrl(posts.get(currentPosition + 1)));
                    imageLoader.placeholder(R.drawable.tips_default_image);
                    imageLoader.crossFade();
                    imageLoader.into(navigatePreImage);
                } else {
                    DrawableTypeRequest imageLoader = Glide.with(TipDetailLocalActivity.this).load(Integer.valueOf(R.drawable.tips_bg_post_detail_default));
                    imageLoader.crossFade();
                    imageLoader.into(navigatePreImage);
                }
            }
        }
        // Listeners are set only on the first completion after a reset and read currentPosition
        // when clicked, so they always act on the post then shown.
        navigatePreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateLayout.setVisibility(View.GONE);
                // Resetting the count lets the next page finish rebuild the navigation for the new
                // position.
                bottomShowCount = 0;
                firstBottomShow = true;
                ImageUtils.deleteImage(cacheKey);
                if (currentPosition + 1 < posts.size()) {
                    TipsTracker.trackNextPage(TipDetailLocalActivity.this, 101, posts.get
                            (currentPosition + 1).id);
                    TipsTracker.trackDetailStayTime(TipDetailLocalActivity.this, 101, posts.get
                            (currentPosition).id, System.currentTimeMillis() - pageStartTime);
                }
                // The index being left is pushed before moving, so back returns to it;
                // navigateToPost ignores an index past the end, but the push still happens.
                historyStack.push(currentPosition);
                navigateToPost(currentPosition + 1);
            }
        });
        navigateNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("onClick" + currentPosition);
                navigateLayout.setVisibility(View.GONE);
                bottomShowCount = 0;
                firstBottomShow = true;
                ImageUtils.deleteImage(cacheKey);
                // Stay time is tracked only when a previous post exists.
                if (currentPosition - 1 >= 0) {
                    TipsTracker.trackPrevPage(TipDetailLocalActivity.this, 101, posts.get
                            (currentPosition - 1).id);
                    TipsTracker.trackDetailStayTime(TipDetailLocalActivity.this, 101, posts.get
                            (currentPosition).id, System.currentTimeMillis() - pageStartTime);
                }
                historyStack.push(currentPosition);
                navigateToPost(currentPosition - 1);
            }
        });

        // Fill the bottom ad layout
        if (AdManager.getInstance().getFirstAd().show(this, adLayout, new AdContent() {
        })) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bridge methods run on the WebView's JavaScript thread, not the UI thread; both do nothing
     * unless the local page is shown, so remote pages cannot use them.
     */
    final class JsBridge {
        @JavascriptInterface
        public void analogPlayVideo() {
            if (!localPageShown) {
                return;
            }
            Logger.logDebug("analogTipsPlayVideo");
            // View work is posted to the UI thread because the bridge method runs on another
            // thread.
            TipDetailLocalActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sizeWebViewToHalf();
                }
            });
        }

        @JavascriptInterface
        public void gareport(String s1, String s2, String s3, String s4) {
            if (!localPageShown) {
                return;
            }
            // Forwards the page's four strings unchanged as one tracked event.
            TipsEventForwarder.trackEventWithExtra(TipDetailLocalActivity.this, s1, s2, s3, s4);
        }
    }


    /**
     * Rounds to the nearest pixel; for example, 5 dp at density 2.75 is 13.75 + 0.5 = 14.25,
     * giving 14.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void initViews() {
        // Binds every view that initContent and the navigation code use; none of them is checked
        // for null afterwards.
        webView = findViewById(ViewIds.web);
        refreshLayout = findViewById(ViewIds.post_detail_refresh_layout);
        adLayout = findViewById(ViewIds.post_detail_ad_layout);
        navigateLayout = findViewById(ViewIds.post_detail_navigate_layout);
        navigatePreLayout = findViewById(ViewIds.post_detail_navigate_pre_layout);
        navigateNextLayout = findViewById(ViewIds.post_detail_navigate_next_layout);
        navigatePreImage = findViewById(ViewIds.post_detail_navigate_pre_pic_iv);
        navigateNextImage = findViewById(ViewIds.post_detail_navigate_next_pic_iv);
        navigateGapView = findViewById(ViewIds.post_detail_navigate_gap_view);
        scrollView = findViewById(ViewIds.post_detail_scroll_view);
        toolbar3 = findViewById(ViewIds.toolbar);
    }

    /**
     * Copies the list without null entries and moves currentPosition down once for each null
     * before it; for example, [A, null, B, C] with position 3 becomes [A, B, C] with position 2,
     * still pointing at C.
     */
    private void addPosts(List<Post> postList) {
        int i;
        for (i = 0; i < postList.size(); ++i) {
            if (null != postList.get(i)) {
                posts.add(postList.get(i));
            } else if (currentPosition > i) {
                --currentPosition;
            }
        }

        // Clamps the result into range; with no posts it stays 0, which initContent treats as out
        // of range.
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        if (currentPosition >= posts.size()) {
            currentPosition = posts.size() != 0 ? posts.size() - 1 : 0;
        }
    }

    /**
     * Out-of-range indexes are ignored; a valid one reloads the local page, whose finish injects
     * the new post's JSON.
     */
    private void navigateToPost(final int pos) {
        if (pos >= 0 && pos < posts.size()) {
            currentPosition = pos;
            webView.loadUrl(buildUrl(DetailLocalChecker.getDetailUrl(this)));
            // The new page starts at the top, so the unscrolled style is applied and the menu is
            // retinted if the style changed.
            updateToolbarStyle(true, !TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentPosition))));
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * scrollY is true when the toolbar is near the top and hasContent when the post has an image;
     * styles 1 and 2 are the unscrolled ones, 3 the scrolled one.
     */
    private void updateToolbarStyle(boolean scrollY, boolean hasContent) {
        int lastToolbarStyle = toolbarStyle;
        if (scrollY) {
            if (hasContent) {
                // transparent
                toolbarStyle = 1;
            } else {
                // semi-transparent
                toolbarStyle = 2;
            }
        } else {
            toolbarStyle = 3;
        }
        // The menu is rebuilt only on a change, so continuous scroll events do not retint the
        // icons each time.
        if (lastToolbarStyle != toolbarStyle) {
            invalidateOptionsMenu();
        }
    }
}
