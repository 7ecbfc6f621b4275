/*
 * Shows one tip post inside a WebView by loading a bundled asset page and then passing the post's
 * raw JSON to that page's script. initContent collects the post list and current index from the
 * intent, sets up the WebView client, and tracks scroll to fade the toolbar. Each finished local
 * page load runs loadWebData and setupNavigation, which builds the previous/next cards, wires
 * their clicks to openPost and shows an inline ad. The fields currentPosition, toolbarStyle and
 * backStack are shared by these paths. A delayed runnable preloads a full-screen ad, and
 * tryShowFullScreenAd may show it on back or home once enough time has passed.
 */
package com.pelronix.tips.tip.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.DrawableTypeRequest;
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
import tips.util.ImageUtils;
import tips.util.DiskCacheUtils;
import tips.util.LocaleUtils;
import tips.util.Logger;
import app.network.NetworkUtils;
import tips.util.SnackbarHelper;
import tips.util.DrawableUtils;
import tips.util.TipsEventForwarder;
import tips.util.TipsTracker;
import tips.util.TouchUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Subclass of BaseActivity that relies on initViews filling the view fields before initContent
 * uses them.
 */
public class TipDetailAssetsLocalActivity extends BaseActivity {

    WebView webView;
    SwipeRefreshLayout refreshLayout;
    CardView adLayout;
    View navigateLayout;
    View preNavLayout;
    View nextNavLayout;
    ImageView preNavPicView;
    ImageView nextNavPicView;
    View navGapView;
    CustomScrollView scrollView;
    Toolbar toolbar2;
    /**
     * Start time of the current local page, used for stay-time tracking when the user leaves or
     * the activity is destroyed.
     */
    long pageStartTime;
    /**
     * Index into postList of the post on screen; addPosts clamps it into range, and openPost only
     * changes it to a valid index.
     */
    int currentPosition;
    private int redValue;
    private int greenValue;
    private int blueValue;
    /**
     * Path or URL from the "extra_cache_image_url" extra, passed to ImageUtils.deleteImage on
     * every post switch and in onDestroy.
     */
    String currentUrl;
    List<Post> postList = new ArrayList<>();
    /**
     * Counts setupNavigation calls since the last card click; only the first call builds the
     * cards, so later page-finished events leave them alone.
     */
    int bottomShowTimes = 0;
    boolean firstShow = true;
    /**
     * pageReady and redirecting together tell a real page finish apart from one that a new URL
     * load cut short.
     */
    boolean pageReady = true;
    boolean redirecting = false;
    boolean loadFailed = false;
    /**
     * 0 is not yet resolved, 1 is at top over an image post, 2 is at top without an image, 3 is
     * scrolled down; onCreateOptionsMenu picks icon tints from it.
     */
    int toolbarStyle = 0;
    long loadStartTime;
    boolean pageLoaded = false;
    private Handler handler;
    private Runnable preloadAdRunnable;
    private boolean adClosed = false;
    private long enterTime;
    /**
     * Positions left through the previous/next cards, popped by onBackPressed to return to earlier
     * posts.
     */
    private Stack<Integer> backStack = new Stack<>();
    /**
     * Volatile because the JsBridge methods run on a WebView background thread while onPageStarted
     * writes this on the UI thread.
     */
    private volatile boolean localPageShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.tips_activity_tip_detail;
    }

    @Override
    public void initViews() {
        // Binds every view this activity uses; the rest of the class assumes these lookups did not
        // return null.
        webView = findViewById(ViewIds.web);
        refreshLayout = findViewById(ViewIds.post_detail_refresh_layout);
        adLayout = findViewById(ViewIds.post_detail_ad_layout);
        navigateLayout = findViewById(ViewIds.post_detail_navigate_layout);
        preNavLayout = findViewById(ViewIds.post_detail_navigate_pre_layout);
        nextNavLayout = findViewById(ViewIds.post_detail_navigate_next_layout);
        preNavPicView = findViewById(ViewIds.post_detail_navigate_pre_pic_iv);
        nextNavPicView = findViewById(ViewIds.post_detail_navigate_next_pic_iv);
        navGapView = findViewById(ViewIds.post_detail_navigate_gap_view);
        scrollView = findViewById(ViewIds.post_detail_scroll_view);
        toolbar2 = findViewById(ViewIds.toolbar);
    }

    @Override
    public void initContent() {
        // Records enterTime and queues the ad preload first, so the ad timer counts from screen
        // entry.
        scheduleAdPreload();
        refreshLayout.setColorSchemeResources(R.color.tips_refresh_color1, R.color.tips_refresh_color2, R.color.tips_refresh_color3);
        refreshLayout.setProgressViewOffset(false, dpToPx(this, 5), dpToPx(this, 60));
        // Position is read before addPosts, which shifts it down past any null entries and clamps
        // it into range.
        currentPosition = getIntent().getIntExtra("extra_post_position", 0);

        currentUrl = getIntent().getStringExtra("extra_cache_image_url");
        List<Post> intentPostList = getIntent().getParcelableArrayListExtra("extra_post_list");

        // With no list in the intent, the posts kept by TipsManager are used instead.
        if (intentPostList == null || intentPostList.size() == 0) {
            intentPostList = TipsManager.getInstance().getReversedPosts();
        }
        addPosts(intentPostList);

        // If no posts remain, addPosts leaves currentPosition at 0, which equals the size, so the
        // activity closes here.
        if (postList == null || currentPosition >= postList.size()) {
            finish();
            return;
        }
        // Image posts get a white back arrow because the header image sits under a transparent
        // toolbar.
        if (!TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition)))) {
            toolbar2.setNavigationIcon(R.drawable.tips_vector_ic_back_arrow_color_white);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The same bridge type is registered under two JavaScript names so the page script can
        // call it by either one.
        webView.addJavascriptInterface(new JsBridge(), "TipDetailLocalActivity");
        webView.addJavascriptInterface(new JsBridge(), "Ga_Localjs");
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);

        // The asset page is loaded before its client is set; the post data reaches it only later,
        // through loadWebData in onPageFinished.
        webView.loadUrl(buildUrl(DetailLocalChecker.getAssetDetailUrl()));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that TipDetailNavigator can open in the app are consumed here and never
                // load in the WebView.
                if (TipDetailNavigator.openInApp(TipDetailAssetsLocalActivity.this, url)) {
                    return true;
                }
                // A new load starting before the previous page finished marks a redirect, so the
                // next onPageFinished is skipped.
                if (!pageReady) {
                    redirecting = true;
                }
                pageReady = false;
                // This fixed close-dialog URL sends the WebView back to the local detail page
                // instead of loading the URL itself.
                if (url.compareTo("https://www.facebook.com/dialog/return/close?#_=_") == 0) {
                    //close
                    view.loadUrl(buildUrl(DetailLocalChecker.getAssetDetailUrl()));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logLong("onPageStarted " + url);
                super.onPageStarted(view, url, favicon);

                loadFailed = false;
                localPageShown = url != null && url.startsWith("file://");
                if (url.startsWith("file://")) {
                    toolbar.setVisibility(View.VISIBLE);
                    // Timers restart only for the local page; remote pages hide the toolbar and
                    // keep the local page's times.
                    loadStartTime = pageStartTime = System.currentTimeMillis();
                    pageLoaded = false;
                } else {
                    toolbar.setVisibility(View.GONE);
                }
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(true);
                pageReady = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finish that follows a redirect only clears the flag; the next finish then runs
                // the post-load steps.
                if (!redirecting) {
                    pageReady = true;
                }
                if (pageReady && !redirecting) {
                    Logger.logLong("onPageFinished " + url);
                    if (url.startsWith("file://")) {
                        // Load time is tracked once per local page, and only when the main frame
                        // had no error, since pageLoaded turns true right after.
                        if (!loadFailed && !pageLoaded) {
                            TipsTracker.trackDetailLoadTime(TipDetailAssetsLocalActivity.this, 102, postList.get(currentPosition).id, System.currentTimeMillis() - loadStartTime);
                        }
                    }
                    pageLoaded = true;
                    // The post JSON is injected only into the local page, whose script defines
                    // showtipsdetail.
                    if (url.startsWith("file://"))
                        loadWebData();
                    setupNavigation();
                } else {
                    redirecting = false;

                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame errors mark the load failed; errors for images or other
                // sub-resources do not stop load-time tracking.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
                Logger.logLong("onReceivedError " + error.toString());
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Serves the current post's image from the disk cache when the request URL
                // contains the image's base name and ends with its extension. Returning null lets
                // the WebView fetch the URL itself. Example: for an image named "a.jpg", a request
                // ending in ".../a.jpg" is answered from the cached file if it exists.
                WebResourceResponse response = null;
                String imgUrl = Post.getImageUrl(TipDetailAssetsLocalActivity.this, postList.get(currentPosition));
                String fileName = ImageUtils.getBaseName(imgUrl);
                String ext = ImageUtils.getExtension(imgUrl);
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(fileName) && url.contains(fileName) && url.endsWith(ext)) {
                        //DisKCache存在则读
                        File imageFile = DiskCacheUtils.getDiskCacheFile(TipDetailAssetsLocalActivity.this, imgUrl);
                        if (imageFile != null && imageFile.exists()) {
                            response = ImageUtils.openImageResponse(imageFile);
                        }
                    }
                }
                if (response != null)
                    Logger.logLong("use cache Image");
                return response;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Same cache matching as the string overload, for API levels that pass a
                // WebResourceRequest.
                String url = request.getUrl().toString();
                //过滤图片
                WebResourceResponse response = null;
                String imgUrl = Post.getImageUrl(TipDetailAssetsLocalActivity.this, postList.get(currentPosition));

                String fileName = ImageUtils.getBaseName(imgUrl);
                String ext = ImageUtils.getExtension(imgUrl);
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(fileName) && url.contains(fileName) && url.endsWith(ext)) {
                        //DisKCache存在则读
                        File imageFile = DiskCacheUtils.getDiskCacheFile(TipDetailAssetsLocalActivity.this, imgUrl);
                        if (imageFile != null && imageFile.exists()) {
                            response = ImageUtils.openImageResponse(imageFile);
                        }
                    }
                }
                if (response != null)
                    Logger.logLong("use cache Image");
                return response;
            }
        });

        // The toolbar color is split into RGB once so onScroll can rebuild it with a changing
        // alpha.
        int colorInt = getResources().getColor(R.color.tips_detail_toolbar);
        try {
            redValue = Color.red(colorInt);
            greenValue = Color.green(colorInt);
            blueValue = Color.blue(colorInt);
        } catch (Exception e) {
            TipsTracker.trackException(this, "TipDetailAssetsLocalActivity getColor " + e.toString());
        }

        scrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
            @Override
            public void onScroll(CustomScrollView view, int x, int y, int oldx, int oldy) {
                // Alpha rises from 0 to 255 over the first 100dp of scroll. Example: at density 2,
                // y = 100px gives 50dp, alpha 127, above 120, so the scrolled style is used.
                int dpHeight = pxToDp(TipDetailAssetsLocalActivity.this, y);
                int alpha = (dpHeight * 255) / 100;
                if (alpha > 255) {
                    alpha = 255;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 120) {
                    updateToolbarStyle(false, !TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition))));
                } else {
                    updateToolbarStyle(true, !TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition))));
                }
                // The toolbar background fades in with scroll, keeping the resource color's RGB.
                toolbar.setBackgroundColor(Color.argb(alpha, redValue, greenValue, blueValue));
            }
        });

        // Only warns offline; the local asset page still loads.
        if (!NetworkUtils.isNetworkConnected(this)) {
            SnackbarHelper.showNetworkFailed(this);
        }
    }

    @Override
    public void setupActionBar() {
        // The title is blank and the up arrow is enabled; its click is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Scrolls to the top, then simulates a tap at the horizontal center and 0.59 of half the
     * screen width down. Example: a 1080px wide screen taps at (540, 318).
     */
    private void resizeWebViewForVideo() {
        scrollView.smoothScrollTo(0, 0);
        int halfWidth = TouchUtils.getScreenWidth(TipDetailAssetsLocalActivity.this) / 2;
        double halfWidthd = halfWidth;
        int halfHeight = (int) (halfWidthd * 0.59);
        TouchUtils.simulateClick(webView, halfWidth, halfHeight);
        Logger.logLong("halfWidth,halfHeight= " + halfWidth + " " + halfHeight);
    }

    /**
     * Returns false after a full-screen ad was closed, or when less than getAdTime seconds have
     * passed since entry, or when the ad is not ready. A true result means the ad listener, not
     * the caller, ends the screen.
     */
    private boolean tryShowFullScreenAd() {
        boolean canShow = false;
        Logger.logLong("canShowFullAD");
        if (adClosed) {
            return false;
        }
        if (System.currentTimeMillis() - enterTime > TipsManager.getInstance().getAdTime() * 1000) {
            if (AdManager.getInstance().getSecondAd().isReady()) {
                AdManager.getInstance().getSecondAd().show(this, new AdListener() {
                    @Override
                    public void onResult(boolean isClose) {
                        // adClosed makes onResume finish the activity when it comes back to the
                        // front; if the ad reports not closed, the activity finishes at once.
                        adClosed = isClose;
                        if (isClose) {
                            webView.destroy();
                        } else {
                            TipDetailAssetsLocalActivity.this.finish();
                        }
                    }
                });
                canShow = true;
            }
        }
        Logger.logLong("System.currentTimeMillis() - enterTime = " + (System.currentTimeMillis() - enterTime));
        Logger.logLong("canShow = " + canShow);
        return canShow;
    }

    private void scheduleAdPreload() {
        Logger.logLong("TipsOperator.getInstance().getTipDetailADTime() = " + TipsManager.getInstance().getAdTime());
        // enterTime is the base for the ad delay check in tryShowFullScreenAd.
        enterTime = System.currentTimeMillis();
        handler = new Handler();
        preloadAdRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.logLong("preLoadAd");
                AdManager.getInstance().getSecondAd().preload(TipDetailAssetsLocalActivity.this);
            }
        };
        // The preload fires two seconds before the ad may be shown. Example: an ad time of 10
        // seconds preloads after 8000 ms.
        handler.postDelayed(preloadAdRunnable, (TipsManager.getInstance().getAdTime() - 2) * 1000);
    }

    private void loadWebData() {
        Logger.logLong("loadWebData");
        Logger.logLong(postList.get(currentPosition).rawJson);
        // Percent signs become %25 because a javascript: URL is percent-decoded before it runs, so
        // this keeps literal percent signs in the JSON.
        webView.loadUrl("javascript:showtipsdetail(" + postList.get(currentPosition).rawJson.replace("%", "%25") + ")");
    }

    /**
     * Runs after each local or remote page finish: preloads the inline ad, stops the refresh
     * spinner and disables pull-to-refresh. Only the first call after a card click builds the
     * cards, click handlers and inline ad.
     */
    private void setupNavigation() {
        AdManager.getInstance().getFirstAd().preload(TipDetailAssetsLocalActivity.this);
        // Stops here if the activity is already destroyed, before any view or Glide work.
        if (ActivityUtil.isActivityDestroyed(this)) {
            Logger.logLong("activityIsDestroyed");
            return;
        }
        scrollView.smoothScrollTo(0, 0);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        refreshLayout.setEnabled(false);

        bottomShowTimes++;
        if (bottomShowTimes > 1) {
            Logger.logLong("showBottomTimes > 1");
            return;
        }
        if (firstShow) {
            firstShow = false;
        }
        // The "pre" card opens index + 1 and the "next" card opens index - 1. Example: with 5
        // posts, index 4 shows only next (to 3), index 0 shows only pre (to 1), and index 2 shows
        // both.
        if (postList.size() == 1) {
            navigateLayout.setVisibility(View.GONE);
        } else {
            navigateLayout.setVisibility(View.VISIBLE);
            if (currentPosition == postList.size() - 1) {
                preNavLayout.setVisibility(View.GONE);
                navGapView.setVisibility(View.GONE);
                nextNavLayout.setVisibility(View.VISIBLE);
                // The next card shows the image of the post at index - 1, or a default background
                // when that post has no image.
                if (!TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition - 1)))) {
                    DrawableTypeRequest urlBuilder = com.bumptech.glide.Glide.with(TipDetailAssetsLocalActivity.this)
                            .load(Post.getBestImageUrl(postList.get(currentPosition - 1)));
                    urlBuilder.placeholder(R.drawable.tips_default_image);
                    urlBuilder.crossFade();
                    urlBuilder.into(nextNavPicView);
                } else {
                    DrawableTypeRequest urlBuilder = com.bumptech.glide.Glide.with(TipDetailAssetsLocalActivity.this)
                            .load(Integer.valueOf(R.drawable.tips_bg_post_detail_default));
                    urlBuilder.crossFade();
                    urlBuilder.into(nextNavPicView);
                }
            } else if (currentPosition == 0) {
                preNavLayout.setVisibility(View.VISIBLE);
                navGapView.setVisibility(View.GONE);
                nextNavLayout.setVisibility(View.GONE);
                // At index 0 only the pre card is shown, with the image of the post at index + 1.
                if (!TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition + 1)))) {
                    DrawableTypeRequest urlBuilder = com.bumptech.glide.Glide.with(TipDetailAssetsLocalActivity.this)
                            .load(Post.getBestImageUrl(postList.get(currentPosition + 1)));
                    urlBuilder.placeholder(R.drawable.tips_default_image);
                    urlBuilder.crossFade();
                    urlBuilder.into(preNavPicView);
                } else {
                    DrawableTypeRequest urlBuilder = com.bumptech.glide.Glide.with(TipDetailAssetsLocalActivity.this)
                            .load(Integer.valueOf(R.drawable.tips_bg_post_detail_default));
                    urlBuilder.crossFade();
                    urlBuilder.into(preNavPicView);
                }
            } else {
                preNavLayout.setVisibility(View.VISIBLE);
                navGapView.setVisibility(View.VISIBLE);
                nextNavLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition - 1)))) {
                    DrawableTypeRequest urlBuilder = com.bumptech.glide.Glide.with(TipDetailAssetsLocalActivity.this)
                            .load(Post.getBestImageUrl(postList.get(currentPosition - 1)));
                    urlBuilder.placeholder(R.drawable.tips_default_image);
                    urlBuilder.crossFade();
                    urlBuilder.into(nextNavPicView);
                } else {
                    DrawableTypeRequest urlBuilder = com.bumptech.glide.Glide.with(TipDetailAssetsLocalActivity.this)
                            .load(Integer.valueOf(R.drawable.tips_bg_post_detail_default));
                    urlBuilder.crossFade();
                    urlBuilder.into(nextNavPicView);
                }
                if (!TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition + 1)))) {
                    DrawableTypeRequest urlBuilder = com.bumptech.glide.Glide.with(TipDetailAssetsLocalActivity.this)
                            .load(Post.getBestImageUrl(postList.get(currentPosition + 1)));
                    urlBuilder.placeholder(R.drawable.tips_default_image);
                    urlBuilder.crossFade();
                    urlBuilder.into(preNavPicView);
                } else {
                    DrawableTypeRequest urlBuilder = com.bumptech.glide.Glide.with(TipDetailAssetsLocalActivity.this)
                            .load(Integer.valueOf(R.drawable.tips_bg_post_detail_default));
                    urlBuilder.crossFade();
                    urlBuilder.into(preNavPicView);
                }
            }
        }
        // Each card click hides the cards, resets the counter so the next page finish rebuilds
        // them, and pushes the current index for back navigation.
        preNavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateLayout.setVisibility(View.GONE);
                bottomShowTimes = 0;
                firstShow = true;
                ImageUtils.deleteImage(currentUrl);
                // Tracking runs only when the target index exists; openPost ignores out-of-range
                // indices anyway.
                if (currentPosition + 1 < postList.size()) {
                    TipsTracker.trackPrevPage(TipDetailAssetsLocalActivity.this, 102, postList.get(currentPosition + 1).id);
                    TipsTracker.trackDetailStayTime(TipDetailAssetsLocalActivity.this, 102, postList.get(currentPosition).id, System.currentTimeMillis() - pageStartTime);
                }
                backStack.push(currentPosition);
                openPost(currentPosition + 1);
            }
        });
        nextNavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logLong("onClick" + currentPosition);
                navigateLayout.setVisibility(View.GONE);
                bottomShowTimes = 0;
                firstShow = true;
                ImageUtils.deleteImage(currentUrl);
                if (currentPosition - 1 >= 0) {
                    TipsTracker.trackNextPage(TipDetailAssetsLocalActivity.this, 102, postList.get(currentPosition - 1).id);
                    TipsTracker.trackDetailStayTime(TipDetailAssetsLocalActivity.this, 102, postList.get(currentPosition).id, System.currentTimeMillis() - pageStartTime);
                }
                backStack.push(currentPosition);
                openPost(currentPosition - 1);
            }
        });

        // The inline ad container is shown only when the first ad reports that it was placed into
        // it.
        if (AdManager.getInstance().getFirstAd().show(this, adLayout, new AdContent() {
        })) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through WebView history first, then the posts opened by the cards, then a
        // possible full-screen ad, and only then leaves.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (!backStack.empty()) {
            openPost(backStack.pop());
        } else if (!tryShowFullScreenAd()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int navigationColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
        // Style 0 is resolved here from the current post, becoming 1 for image posts or 2
        // otherwise; styles 2 and 3 both use the primary text color.
        switch (toolbarStyle) {
            case 0:
                // The bounds check avoids indexing an empty list when the menu is built before
                // initContent finishes.
                if (currentPosition < postList.size()) {
                    if (!TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition)))) {
                        navigationColor = ContextCompat.getColor(this, R.color.tips_detail_transparent_toolbar_content);
                        toolbarStyle = 1;
                    } else {
                        navigationColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
                        toolbarStyle = 2;
                    }
                }
                break;
            case 1:
                navigationColor = ContextCompat.getColor(this, R.color.tips_detail_transparent_toolbar_content);
                break;
            case 2:
                navigationColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
                break;
            case 3:
                navigationColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
                break;
        }
        // The back arrow and share icon get the same tint, so both match the toolbar background.
        toolbar2.setNavigationIcon(DrawableUtils.tintDrawable(this, R.drawable.tips_vector_ic_back_arrow_color_primary, navigationColor));
        getMenuInflater().inflate(MenuIds.menu_tips_detail_dark, menu);
        MenuItem share = menu.findItem(ViewIds.action_share);
        if (share != null) {
            share.setIcon(DrawableUtils.tintDrawable(this, R.drawable.tips_vector_ic_share_dark, navigationColor));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending preload so it cannot run against a destroyed activity.
        handler.removeCallbacks(preloadAdRunnable);
        webView.destroy();
        ImageUtils.deleteImage(currentUrl);
        // Stay time is always tracked for a valid index; a post whose local page never finished is
        // also tracked as not loaded.
        if (postList != null && postList.size() > currentPosition) {
            TipsTracker.trackDetailStayTime(TipDetailAssetsLocalActivity.this, 102, postList.get(currentPosition).id, System.currentTimeMillis() - pageStartTime);
            if (!pageLoaded) {
                TipsTracker.trackNotLoaded(TipDetailAssetsLocalActivity.this, postList.get(currentPosition).id);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back without the WebView history or post stack: it shows the
        // full-screen ad if possible, else finishes.
        if (item.getItemId() == android.R.id.home) {
            if (!tryShowFullScreenAd()) {
                finish();
            }
            return true;
        } else if (item.getItemId() == ViewIds.action_share) {
            sharePost();
            // Share is tracked only for a valid index.
            if (currentPosition >= 0 && currentPosition < postList.size())
                TipsTracker.trackShare(TipDetailAssetsLocalActivity.this, 102, postList.get(currentPosition).id);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adClosed is set by the full-screen ad listener; coming back after closing the ad ends
        // this screen.
        if (adClosed) {
            adClosed = false;
            finish();
        }
    }

    public void sharePost() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Shares the post title as subject and its link as text through the system chooser.
        share.putExtra(Intent.EXTRA_SUBJECT, postList.get(currentPosition).title);
        share.putExtra(Intent.EXTRA_TEXT, postList.get(currentPosition).link);
        startActivity(Intent.createChooser(share, getResources().getString(StringIds.tips_share)));
    }

    public static int pxToDp(Context context, float pxValue) {
        // Rounds to the nearest dp. Example: 100px at density 2 gives 50.5, truncated to 50.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private String buildUrl(String path) {
        // Appends screen width in pixels, locale code, two fixed flags and the package name as
        // query parameters to the asset page path.
        String endUrl = "?screenwidth=" + getResources().getDisplayMetrics().widthPixels + "&lan=" + LocaleUtils.getLocaleCode(TipDetailAssetsLocalActivity.this) + "&devicetype=1&analog=1&pkg=" + getPackageName();
        String url = path + endUrl;
        Logger.logLong("url = " + url);
        return url;
    }

    /**
     * Copies the non-null posts and shifts currentPosition down for each null before it. Example:
     * [A, null, B] with position 2 keeps B selected at new index 1. The result is then clamped to
     * 0 to size - 1, or to 0 when empty.
     */
    private void addPosts(List<Post> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                postList.add(list.get(i));
            } else {
                if (currentPosition > i) {
                    currentPosition--;
                }
            }
        }

        if (currentPosition < 0) {
            currentPosition = 0;
        }
        if (currentPosition >= postList.size()) {
            currentPosition = postList.size() == 0 ? 0 : postList.size() - 1;
        }
    }

    /**
     * Ignores out-of-range positions; otherwise sets currentPosition before reloading, so
     * loadWebData injects the new post when the page finishes.
     */
    private void openPost(int position) {
        if (position < 0 || position >= postList.size()) {
            return;
        } else {
            currentPosition = position;
        }
        webView.loadUrl(buildUrl(DetailLocalChecker.getAssetDetailUrl()));
        // The new post starts at the top, so the style is reset to 1 or 2 at once instead of
        // waiting for a scroll.
        updateToolbarStyle(true, !TextUtils.isEmpty(Post.getBestImageUrl(postList.get(currentPosition))));
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
    }

    /**
     * Rebuilds the options menu only when the style changes, so scrolling does not invalidate it
     * on every event.
     */
    private void updateToolbarStyle(boolean top, boolean isPicPost) {
        int oldStyle = toolbarStyle;
        if (top) {
            if (isPicPost) {
                toolbarStyle = 1;
            } else {
                toolbarStyle = 2;
            }
        } else {
            toolbarStyle = 3;
        }

        if (oldStyle != toolbarStyle) {
            invalidateOptionsMenu();
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. Example: 5dp at density 3 gives 15.5, truncated to 15.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public String getPageTitle() {
        return "Tips detail";
    }

    final class JsBridge {
        @JavascriptInterface
        public void gareport(String category, String action, String label, String value) {
            if (!localPageShown) {
                return;
            }
            // Forwards the page's four event strings unchanged as an analytics event.
            TipsEventForwarder.trackEventWithExtra(TipDetailAssetsLocalActivity.this, category, action, label, value);
        }

        @JavascriptInterface
        public void analogPlayVideo() {
            if (!localPageShown) {
                return;
            }
            Logger.logLong("analogTipsPlayVideo");
            // The simulated tap touches views, so it is posted to the UI thread.
            TipDetailAssetsLocalActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TipDetailAssetsLocalActivity.this.resizeWebViewForVideo();
                }
            });
        }
    }
}
