/*
 * Shows one post from a list in a WebView and lets the user step to the posts on either side of
 * it. It also runs a toolbar that fades in as the page scrolls, a banner ad, and a full-screen ad
 * that can appear when the user leaves. initContent builds the post list from the intent or from
 * TipsManager, loads the current post and installs a WebViewClient. That client's callbacks drive
 * the refresh spinner and load-time tracking, and they call updateNavigation once the final page
 * of a load has finished. updateNavigation fills the neighbour cards and their click handlers,
 * which call loadPost to change currentIndex and start the cycle again. toolbarStyle is shared by
 * the scroll listener, loadPost and onCreateOptionsMenu.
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
import android.webkit.WebBackForwardList;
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
import tips.util.DiskCacheUtils;
import tips.util.DrawableUtils;
import tips.util.ImageUtils;
import tips.util.Logger;
import app.network.NetworkUtils;
import tips.util.SnackbarHelper;
import tips.util.TipsTracker;
import tips.util.TouchUtils;
import tips.util.ActivityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TipDetailActivity extends BaseActivity {

    protected WebView webView;
    SwipeRefreshLayout refreshLayout;
    protected CardView adLayout;
    View navigateLayout;
    View navigatePreLayout;
    View navigateNextLayout;
    ImageView preNavPicView;
    ImageView nextNavPicView;
    View navigateGapView;
    CustomScrollView scrollView;
    Toolbar toolbar4;

    /**
     * Holds only non-null posts, in the order they were given; currentIndex always points into
     * this list once initContent has passed its check. navigatePreLayout opens index + 1 and
     * navigateNextLayout opens index - 1.
     */
    List<Post> posts = new ArrayList<>();
    int currentIndex;
    /**
     * Counts updateNavigation calls since the last navigation click. Only the first call builds
     * the navigation cards; later finished pages return early, until a click resets the count to
     * 0.
     */
    int bottomReachCount = 0;
    String cacheImageUrl;
    /**
     * True on entry and after each navigation click. It is cleared by the first updateNavigation,
     * so the simulated video tap happens at most once per post.
     */
    boolean shouldShowAd = true;
    /**
     * Stamped when a post-detail URL starts loading. Stay time is measured from it on navigation
     * clicks and in onDestroy.
     */
    long navigateStartTime;
    long pageLoadStartTime;
    // pageFinished / isRedirecting make sure only the final page of a redirect chain is handled
    boolean pageFinished = true;
    boolean isRedirecting = false;
    /**
     * Reset in onPageStarted and set by onReceivedError. While it is set, the page's load time is
     * not tracked.
     */
    boolean loadErrorFlag = false;
    /**
     * RGB parts of the toolbar colour, read once in initContent and combined with the
     * scroll-driven alpha in the scroll listener.
     */
    private int toolbarRed;
    private int toolbarGreen;
    private int toolbarBlue;
    // 0 = not chosen yet, 1 = over a header image, 2 = no header image, 3 = scrolled
    int toolbarStyle = 0;
    /**
     * Set from the full-screen ad's result. It makes onResume finish the activity and makes
     * canShowFullAd refuse to show the ad a second time.
     */
    private boolean fullAdShown = false;
    /**
     * Time of entry. The full-screen ad is allowed only after getAdTime() seconds have passed
     * since this moment.
     */
    private long adStartTime;
    /**
     * Kept as fields so onDestroy can remove a preload that is still pending.
     */
    private Handler preloadHandler;
    private Runnable preloadRunnable;

    @Override
    public String getPageTitle() {
        return "Tips detail";
    }

    @Override
    public void setupActionBar() {
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tips_activity_tip_detail;
    }


    @Override
    public void initContent() {
        // Runs first so that adStartTime marks entry into the screen and the preload timer starts
        // from that moment.
        startAdPreload();

        refreshLayout.setColorSchemeResources(R.color.tips_refresh_color1,
                R.color.tips_refresh_color2,
                R.color.tips_refresh_color3);

        // Offsets are passed as pixels through dpToPx; at density 2.0 the values become 10 px and
        // 120 px.
        refreshLayout.setProgressViewOffset(false, dpToPx(this, 5), dpToPx(this, 60));
        // Defaults to 0 when missing; addPosts may shift or clamp it afterwards.
        currentIndex = getIntent().getIntExtra("extra_post_position", 0);
        cacheImageUrl = getIntent().getStringExtra("extra_cache_image_url");
        List<Post> extraPostList = getIntent().getParcelableArrayListExtra("extra_post_list");
        // Falls back to TipsManager's reversed post list when the intent has no list or an empty
        // one.
        if (extraPostList == null || extraPostList.size() == 0) {
            addPosts(TipsManager.getInstance().getReversedPosts());
        } else {
            addPosts(extraPostList);
        }
        // After addPosts clamps currentIndex, this test is true only for an empty list. For
        // example, with no posts the index is 0 and 0 >= 0, so the screen closes before any post
        // is read.
        if (posts == null || currentIndex >= posts.size()) {
            finish();
            return;
        }

        // A post with a header image starts with a white back arrow, because the toolbar begins
        // transparent over the image.
        if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex)))) {
            toolbar4.setNavigationIcon(R.drawable.tips_vector_ic_back_arrow_color_white);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAllowFileAccess(true);
        // buildPostUrl adds the screen width to the post link before loading it.
        webView.loadUrl(buildPostUrl(posts.get(currentIndex).link));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // shouldOverrideUrlLoading sets isRedirecting when a new load begins before the
                // previous one finished. This finish then belongs to an intermediate page, so it
                // only clears the flag and skips the rest. The next finish, with pageFinished true
                // and no redirect, is handled as the final page.
                if (!isRedirecting) {
                    pageFinished = true;
                }

                if (pageFinished && !isRedirecting) {
                    Logger.logLong("onPageFinished " + url);
                    // Load time is tracked only for post-detail pages that loaded without an
                    // error; other pages opened in the WebView are not timed.
                    if (url.startsWith("http://cms.contentsite.example/app/postdetail.php?") || url.startsWith("https://cms.contentsite.example/app/postdetail.php?")) {
                        if (!loadErrorFlag) {
                            TipsTracker.trackDetailLoadTime(TipDetailActivity.this, 103, posts.get(currentIndex).id, System.currentTimeMillis() - pageLoadStartTime);
                        }
                    }
                    // Called on every final finish. bottomReachCount makes sure only the first one
                    // per post rebuilds the navigation.
                    updateNavigation();
                } else {
                    isRedirecting = false;
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logLong("onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
                loadErrorFlag = false;
                // The toolbar is shown only on post-detail pages and hidden for any other page
                // opened inside the WebView. Both timers restart here.
                if (url.startsWith("http://cms.contentsite.example/app/postdetail.php?") || url.startsWith("https://cms.contentsite.example/app/postdetail.php?")) {
                    toolbar.setVisibility(View.VISIBLE);
                    pageLoadStartTime = navigateStartTime = System.currentTimeMillis();
                } else {
                    toolbar.setVisibility(View.GONE);
                }

                // The spinner runs for every load; updateNavigation stops it and disables
                // pull-to-refresh again.
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(true);
                // Marks a load in progress, so a URL override that arrives before the finish is
                // counted as a redirect.
                pageFinished = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other schemes (mail, phone, store) open their app; every web URL is loaded
                // inside this WebView, and returning true stops the default handling. One fixed
                // dialog-close URL is replaced by a reload of the current post.
                if (TipDetailNavigator.openInApp(TipDetailActivity.this, url)) {
                    return true;
                }
                if (!pageFinished) {
                    isRedirecting = true;
                }
                pageFinished = false;
                if (url.compareTo("https://www.facebook.com/dialog/return/close?#_=_") == 0) {
                    view.loadUrl(buildPostUrl(posts.get(currentIndex).link));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(11)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Serves the current post's image from the disk cache when the request URL
                // contains the image's base name and ends with its extension. Returning null lets
                // the WebView fetch the resource normally.
                WebResourceResponse response = null;
                String imageUrl = Post.getImageUrl(TipDetailActivity.this, posts.get(currentIndex));
                String baseName = ImageUtils.getBaseName(imageUrl);
                String ext = ImageUtils.getExtension(imageUrl);

                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(baseName) && url.contains(baseName) && url.endsWith(ext)) {
                    File file = DiskCacheUtils.getDiskCacheFile(TipDetailActivity.this, imageUrl);
                    if (file != null && file.exists()) {
                        response = ImageUtils.openImageResponse(file);
                    }
                }

                if (response != null) {
                    Logger.logLong("use cache Image");
                }

                return response;
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = null;
                String url = request.getUrl().toString();
                String imageUrl = Post.getImageUrl(TipDetailActivity.this, posts.get(currentIndex));
                String baseName = ImageUtils.getBaseName(imageUrl);
                String ext = ImageUtils.getExtension(imageUrl);

                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(baseName) && url.contains(baseName) && url.endsWith(ext)) {
                    File file = DiskCacheUtils.getDiskCacheFile(TipDetailActivity.this, imageUrl);
                    if (file != null && file.exists()) {
                        response = ImageUtils.openImageResponse(file);
                    }
                }

                if (response != null) {
                    Logger.logLong("use cache Image");
                }

                return response;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A main-frame error suppresses load-time tracking for this page. The tracked
                // error text depends on whether the network is available.
                if (request.isForMainFrame()) {
                    loadErrorFlag = true;
                }
                if (NetworkUtils.isNetworkConnected(TipDetailActivity.this)) {
                    TipsTracker.trackDetailLoadError(TipDetailActivity.this, 103, "id=" + posts.get(currentIndex).id + " " + error.toString());
                } else {
                    TipsTracker.trackDetailLoadError(TipDetailActivity.this, 103, "用户无网络");
                }

            }
        });
        int color = getResources().getColor(R.color.tips_detail_toolbar);

        // If reading the colour parts fails, the exception is tracked and the parts stay 0, which
        // gives a black toolbar.
        try {
            toolbarRed = Color.red(color);
            toolbarGreen = Color.green(color);
            toolbarBlue = Color.blue(color);
        } catch (Exception e) {
            TipsTracker.trackException(this, "TipDetailActivity getColor " + e.toString());
        }


        scrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
            @Override
            public void onScroll(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Maps 100 dp of scroll to full opacity. For example, y = 150 px at density 3.0
                // gives 50 dp, and 50 * 255 / 100 = 127. At 200 dp the result is 510, which is
                // clamped to 255.
                int mAlpha = pxToDp(TipDetailActivity.this, y) * 255 / 100;
                if (mAlpha > 255) {
                    mAlpha = 255;
                } else if (mAlpha < 0) {
                    mAlpha = 0;
                }

                // Above alpha 120 the toolbar counts as scrolled (style 3); below it, the
                // transparent style chosen by whether the post has an image is used.
                if (mAlpha > 120) {
                    updateToolbarStyle(false, !TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex))));
                } else {
                    updateToolbarStyle(true, !TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex))));
                }

                toolbar.setBackgroundColor(Color.argb(mAlpha, toolbarRed, toolbarGreen, toolbarBlue));

            }
        });

        // Only warns the user; the load has already been started above.
        if (!NetworkUtils.isNetworkConnected(this)) {
            SnackbarHelper.showNetworkFailed(this);
        }

    }

    @Override
    public void onBackPressed() {
        // Back first steps through web history and then tries the full-screen ad. When the ad is
        // shown, the activity stays open until the ad's result finishes it.
        if (webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            String backUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            for (int i = 0; i < posts.size(); i++) {
                if (i != currentIndex && buildPostUrl(posts.get(i).link).equals(backUrl)) {
                    navigateLayout.setVisibility(View.GONE);
                    bottomReachCount = 0;
                    TipsTracker.trackDetailStayTime(TipDetailActivity.this, 103, posts.get(currentIndex).id, System.currentTimeMillis() - navigateStartTime);
                    currentIndex = i;
                    updateToolbarStyle(true, !TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex))));
                    break;
                }
            }
            webView.goBack();
        } else if (canShowFullAd()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
        // On the first build (style 0) the style is picked from whether the current post has an
        // image. If the list is empty, the style stays 0 and the primary colour is used. Styles 2
        // and 3 both use the primary colour.
        switch (toolbarStyle) {
            case 0:
                if (currentIndex < posts.size()) {
                    if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex)))) {
                        menuColor = ContextCompat.getColor(this, R.color.tips_detail_transparent_toolbar_content);
                        toolbarStyle = 1;
                    } else {
                        menuColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
                        toolbarStyle = 2;
                    }
                }
                break;
            case 1:
                menuColor = ContextCompat.getColor(this, R.color.tips_detail_transparent_toolbar_content);
                break;
            case 2:
                menuColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
                break;
            case 3:
                menuColor = ContextCompat.getColor(this, R.color.tips_textColorPrimary);
                break;
            default:
                break;
        }

        // The back arrow and share icon are re-tinted every time the menu is rebuilt, which
        // happens through invalidateOptionsMenu in updateToolbarStyle.
        toolbar4.setNavigationIcon(DrawableUtils.tintDrawable(this, R.drawable.tips_vector_ic_back_arrow_color_primary, menuColor));

        getMenuInflater().inflate(MenuIds.menu_tips_detail_dark, menu);
        MenuItem actionShare = menu.findItem(ViewIds.action_share);
        if (actionShare != null) {
            actionShare.setIcon(DrawableUtils.tintDrawable(this, R.drawable.tips_vector_ic_share_dark, menuColor));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending ad preload from running after the screen is gone. preloadHandler is set
        // in startAdPreload, which initContent calls first.
        preloadHandler.removeCallbacks(preloadRunnable);
        webView.destroy();
        ImageUtils.deleteImage(cacheImageUrl);
        // Stay time for the post on screen is tracked only when currentIndex is valid.
        if (posts != null && posts.size() > currentIndex) {
            TipsTracker.trackDetailStayTime(TipDetailActivity.this, 103, posts.get(currentIndex).id, System.currentTimeMillis() - navigateStartTime);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through the same ad gate as back.
            if (canShowFullAd()) {
                return true;
            }
            finish();
        } else if (item.getItemId() == ViewIds.action_share) {
            shareCurrentPost();
            // Share is tracked only for a valid index.
            if (currentIndex >= 0 && currentIndex < posts.size()) {
                TipsTracker.trackShare(TipDetailActivity.this, 103, posts.get(currentIndex).id);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a successfully shown full-screen ad closes this screen.
        if (fullAdShown) {
            fullAdShown = false;
            finish();
        }
    }

    /**
     * Scrolls to the top, then simulates a tap at (100, 100) inside the WebView.
     */
    private void simulatePlayVideo() {
        Logger.logLong("analogPlayVideo");
        scrollView.smoothScrollTo(0, 0);
        TouchUtils.simulateClick(webView, 100, 100);

    }



    /**
     * Returns true only when the ad is shown right now; the caller then skips its own exit. The ad
     * needs more than getAdTime() * 1000 ms since entry and a ready ad; with an ad time of 30 that
     * is 30000 ms. On success, fullAdShown is set and onResume finishes the screen; on failure the
     * screen finishes at once.
     */
    private boolean canShowFullAd() {
        Logger.logLong("canShowFullAD");
        if (fullAdShown) {
            return false;
        }

        boolean canShow = false;
        if (System.currentTimeMillis() - adStartTime > (TipsManager.getInstance().getAdTime() * 1000) && AdManager.getInstance().getSecondAd().isReady()) {
            AdManager.getInstance().getSecondAd().show(this, new AdListener() {
                @Override
                public void onResult(boolean success) {
                    fullAdShown = success;
                    if (fullAdShown) {
                        webView.destroy();
                    } else {
                        finish();
                    }
                }
            });
            canShow = true;
        }
        Logger.logLong("System.currentTimeMillis() - enterTime = " + (System.currentTimeMillis() - adStartTime));
        Logger.logLong("canShow = " + canShow);
        return canShow;
    }

    /**
     * Schedules the preload two seconds before the ad becomes eligible. With an ad time of 30, the
     * preload runs after 28000 ms.
     */
    private void startAdPreload() {
        Logger.logLong("TipsOperator.getInstance().getTipDetailADTime() = " + TipsManager.getInstance().getAdTime());
        adStartTime = System.currentTimeMillis();
        preloadHandler = new Handler();
        preloadRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.logLong("preLoadAd");
                AdManager.getInstance().getSecondAd().preload(TipDetailActivity.this);
            }
        };
        preloadHandler.postDelayed(preloadRunnable, (TipsManager.getInstance().getAdTime() - 2) * 1000);
    }

    private void updateNavigation() {
        // The first ad is preloaded on every call, even before the destroyed check and the repeat
        // guard.
        AdManager.getInstance().getFirstAd().preload(TipDetailActivity.this);
        if (ActivityUtil.isActivityDestroyed(this)) {
            Logger.logLong("activityIsDestroyed");
            return;
        }
        // Resets the scroll, stops the spinner and turns off pull-to-refresh; loadPost and
        // onPageStarted turn it back on for the next load.
        scrollView.smoothScrollTo(0, 0);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        refreshLayout.setEnabled(false);

        bottomReachCount++;
        if (bottomReachCount > 1) {
            Logger.logLong("showBottomTimes > 1");
            return;
        }

        // Simulates a video tap only for posts with a video image, when auto-play is set to 1, and
        // only once per post.
        if (!TextUtils.isEmpty(posts.get(currentIndex).videoImageUrl) && TipsManager.getInstance().getAutoPlayVideo() == 1 && shouldShowAd) {
            simulatePlayVideo();
        }

        if (shouldShowAd) {
            shouldShowAd = false;
        }

        // A single post needs no navigation. For the last index, only the card for index - 1 is
        // shown; for index 0, only the card for index + 1; for any other index, both cards and the
        // gap view. For example, with 3 posts and index 2, only the next card is shown, with
        // posts[1].
        if (posts.size() == 1) {
            navigateLayout.setVisibility(View.GONE);
        } else {
            navigateLayout.setVisibility(View.VISIBLE);
            if (currentIndex == posts.size() - 1) {
                navigatePreLayout.setVisibility(View.GONE);
                navigateGapView.setVisibility(View.GONE);
                navigateNextLayout.setVisibility(View.VISIBLE);
                // A neighbour without an image gets the default detail background instead.
                if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex - 1)))) {
                    DrawableTypeRequest request = Glide.with(this).load(Post.getBestImageUrl(posts.get(currentIndex - 1)));
                    request.placeholder(R.drawable.tips_default_image);
                    request.crossFade();
                    request.into(nextNavPicView);
                } else {
                    DrawableTypeRequest request = Glide.with(this).load(R.drawable.tips_bg_post_detail_default);
                    request.crossFade();
                    request.into(nextNavPicView);
                }
            } else if (currentIndex == 0) {
                navigatePreLayout.setVisibility(View.VISIBLE);
                navigateGapView.setVisibility(View.GONE);
                navigateNextLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex + 1)))) {
                    DrawableTypeRequest request = Glide.with(this).load(Post.getBestImageUrl(posts.get(currentIndex + 1)));
                    request.placeholder(R.drawable.tips_default_image);
                    request.crossFade();
                    request.into(preNavPicView);
                } else {
                    DrawableTypeRequest request = Glide.with(this).load(R.drawable.tips_bg_post_detail_default);
                    request.crossFade();
                    request.into(preNavPicView);
                }
            } else {
                navigatePreLayout.setVisibility(View.VISIBLE);
                navigateGapView.setVisibility(View.VISIBLE);
                navigateNextLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex - 1)))) {
                    DrawableTypeRequest request = Glide.with(this).load(Post.getBestImageUrl(posts.get(currentIndex - 1)));
                    request.placeholder(R.drawable.tips_default_image);
                    request.crossFade();
                    request.into(nextNavPicView);
                } else {
                    DrawableTypeRequest request = Glide.with(this).load(R.drawable.tips_bg_post_detail_default);
                    request.crossFade();
                    request.into(nextNavPicView);
                }

                if (!TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex + 1)))) {
                    DrawableTypeRequest request = Glide.with(this).load(Post.getBestImageUrl(posts.get(currentIndex + 1)));
                    request.placeholder(R.drawable.tips_default_image);
                    request.crossFade();
                    request.into(preNavPicView);
                } else {
                    DrawableTypeRequest request = Glide.with(this).load(R.drawable.tips_bg_post_detail_default);
                    request.crossFade();
                    request.into(preNavPicView);
                }
            }
        }

        // Listeners are attached again each time the navigation is built. Resetting
        // bottomReachCount and shouldShowAd lets the next finished page rebuild the navigation and
        // possibly repeat the video tap. Stay time is tracked before loadPost changes
        // currentIndex.
        navigatePreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateLayout.setVisibility(View.GONE);
                bottomReachCount = 0;
                shouldShowAd = true;
                ImageUtils.deleteImage(cacheImageUrl);
                if (currentIndex + 1 < posts.size()) {
                    TipsTracker.trackPrevPage(TipDetailActivity.this, 103, posts.get(currentIndex + 1).id);
                    TipsTracker.trackDetailStayTime(TipDetailActivity.this, 103, posts.get(currentIndex).id, System.currentTimeMillis() - navigateStartTime);
                }
                loadPost(currentIndex + 1);
            }
        });

        navigateNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logLong("onClick" + currentIndex);
                navigateLayout.setVisibility(View.GONE);
                bottomReachCount = 0;
                shouldShowAd = true;
                ImageUtils.deleteImage(cacheImageUrl);
                if (currentIndex - 1 >= 0) {
                    TipsTracker.trackNextPage(TipDetailActivity.this, 103, posts.get(currentIndex - 1).id);
                    TipsTracker.trackDetailStayTime(TipDetailActivity.this, 103, posts.get(currentIndex).id, System.currentTimeMillis() - navigateStartTime);
                }
                loadPost(currentIndex - 1);
            }
        });

        // The banner's return value decides whether the ad container is shown.
        boolean status = AdManager.getInstance().getFirstAd().show(this, adLayout, new AdContent() {
        });

        if (status) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the current post's title and link as plain text through a chooser.
     */
    public void shareCurrentPost() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, posts.get(currentIndex).title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, posts.get(currentIndex).link);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(StringIds.tips_share)));
    }

    /**
     * Rounds by adding 0.5 before the int cast: 150 px at density 3.0 is 50.5, which truncates to
     * 50. Negative input truncates toward zero, so -3 px gives 0.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The parameters are joined with '&', so the link is expected to already carry a query.
     */
    private String buildPostUrl(String url) {
        return url + "&screenwidth=" + getResources().getDisplayMetrics().widthPixels + "&fromapp=1";
    }

    @Override
    public void initViews() {
        webView = findViewById(ViewIds.web);
        refreshLayout = findViewById(ViewIds.post_detail_refresh_layout);
        adLayout = findViewById(ViewIds.post_detail_ad_layout);
        navigateLayout = findViewById(ViewIds.post_detail_navigate_layout);
        navigatePreLayout = findViewById(ViewIds.post_detail_navigate_pre_layout);
        navigateNextLayout = findViewById(ViewIds.post_detail_navigate_next_layout);
        preNavPicView = findViewById(ViewIds.post_detail_navigate_pre_pic_iv);
        nextNavPicView = findViewById(ViewIds.post_detail_navigate_next_pic_iv);
        navigateGapView = findViewById(ViewIds.post_detail_navigate_gap_view);
        scrollView = findViewById(ViewIds.post_detail_scroll_view);
        toolbar4 = findViewById(ViewIds.toolbar);
    }

    /**
     * Skips null entries and moves currentIndex down for each null before it, then clamps the
     * index into range. With [A, null, B, C] and index 3, the null at 1 lowers the index to 2,
     * which is C. A null at the index itself does not shift it, so [A, null, B] with index 1 lands
     * on B.
     */
    private void addPosts(List<Post> posts) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i) != null) {
                this.posts.add(posts.get(i));
            } else {
                if (currentIndex > i) {
                    currentIndex--;
                }
            }
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex >= this.posts.size()) {
            currentIndex = this.posts.size() == 0 ? 0 : this.posts.size() - 1;
        }

    }

    /**
     * Ignores indexes outside the list. A valid index resets the toolbar to its unscrolled style
     * and shows the spinner right away.
     */
    private void loadPost(int index) {
        if (index >= 0 && index < posts.size()) {
            currentIndex = index;
            webView.loadUrl(buildPostUrl(posts.get(index).link));
            updateToolbarStyle(true, !TextUtils.isEmpty(Post.getBestImageUrl(posts.get(currentIndex))));
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * white means not scrolled past the threshold. The menu is rebuilt only when the style
     * actually changes, so scroll events that keep the same style cost nothing.
     */
    private void updateToolbarStyle(boolean white, boolean hasPic) {
        int previousStyle = toolbarStyle;
        if (white) {
            if (hasPic) {
                toolbarStyle = 1;
            } else {
                toolbarStyle = 2;
            }
        } else {
            toolbarStyle = 3;
        }

        if (previousStyle != toolbarStyle) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Same rounding as pxToDp: 5 dp at density 2.625 is 13.125, plus 0.5 gives 13.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
