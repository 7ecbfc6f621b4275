/*
 * Backs a ViewPager of articles in which each pager item is itself a story-style run of content
 * pages followed by a finish page with helpfulness voting and source attribution. instantiateItem
 * inflates the frame for one article (close button, right-hand share or like button, tip badge,
 * lock overlay and one progress bar per page plus the finish page) and hands it to showPage.
 * showPage records a PageHolder for that position and swaps a view built by createPageView into
 * the item's container. Tap zones move between showPage and showFinishPage, while the activity
 * drives automatic advance through updateProgress, which reads the current item's PageHolder.
 * Entry reports and onArticleAction fire only for the item the pager currently shows, and feedback
 * votes live in feedbackStates for the adapter's lifetime.
 */
package app.insight.ui.detail;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.lp.insight.model.Article;
import app.lp.insight.model.Page;
import app.lp.insight.model.Source;
import app.lp.insight.model.TextItem;
import app.lp.insight.ui.feedack.InsightFeedbackDialogActivity;
import app.lp.insight.ui.view.ArticleProgressView;
import app.lp.insight.ui.view.CircleBadgeSpan;
import app.lp.insight.ui.view.CustomTypefaceSpan;
import app.lp.insight.ui.view.RoundedTagSpan;

import app.article.action.ActionHandlerHolder;
import app.article.action.ArticleActionHandler;
import app.feedback.util.AdConfig;
import app.feedback.util.BitmapUtils;
import app.feedback.util.FeedbackSender;
import app.feedback.util.InsightUtil;
import app.feedback.util.ScreenUtils;
import app.insight.lib.util.ViewEffects;

import lanbevo.getpregnant.getbaby.flo.R;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class ArticlePagerAdapter extends PagerAdapter {

    /**
     * Host activity; the adapter reads and writes its pageProgress array, pageFrom, themeMode,
     * readable and halted fields, and calls its navigation and timer methods.
     */
    private ArticleDetailActivity activity;
    private ArrayList<Article> articles;
    /**
     * Passed to the action handler's canHandle check, which together with article status decides
     * whether a page is locked.
     */
    private String source;
    /**
     * Page index that every item opens at when first instantiated; later navigation is tracked per
     * item in PageHolder.
     */
    private int initialIndex;
    private ViewPager viewPager;

    private float density;
    /**
     * Design-width factor: an integer resource divided by 360, multiplied into every dp and sp
     * size so that layouts follow the configured width.
     */
    private float widthRatio;
    /**
     * Stays 0 below Lollipop, so all padding and spacer heights that use it collapse on older
     * versions.
     */
    private int statusBarHeight = 0;
    /**
     * Shrinks margins and text on short screens; it stays 1.0 when the screen is at least 750dp
     * tall.
     */
    private float scale = 1.0f;

    /**
     * Current page state per adapter position, replaced on every page change. updateProgress, the
     * tip badge handler and the activity (through getPageHolders) read it.
     */
    private HashMap<Integer, PageHolder> pageHolders = new HashMap<>();
    private HashMap<Integer, Integer> feedbackStates;// -1等待用户选择; 0选择【有帮助】; 1选择【无帮助】;

    /**
     * Reads display metrics and configuration once; every item and page built later uses these
     * cached values.
     */
    public ArticlePagerAdapter(ArticleDetailActivity activity, ArrayList<Article> articles, int initialIndex,
                               ViewPager viewPager, String source) {
        this.activity = activity;
        this.articles = articles;
        this.source = source;
        this.initialIndex = initialIndex;
        this.viewPager = viewPager;
        density = activity.getResources().getDisplayMetrics().density;
        widthRatio = activity.getResources().getInteger(R.integer.insight_integer_1) / 360f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = ScreenUtils.getStatusBarHeight(this.activity);
        }
        // Screen height is converted to dp. For example, 640dp gives scale 640 / 750 ≈ 0.853,
        // while 800dp leaves scale at 1.0.
        float scaleRatio = ScreenUtils.pxToDp(this.activity, ScreenUtils.getScreenHeight(this.activity));
        if (scaleRatio < 750) {
            scale = scaleRatio / 750f;
        }
        feedbackStates = new HashMap<>();
        // Every article starts undecided. createResultView unboxes these values directly, so each
        // position it renders needs an entry here.
        for (int i = 0; i < articles.size(); i++) {
            feedbackStates.put(i, -1);
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see, and can alter, the adapter's page
     * state.
     */
    public HashMap<Integer, PageHolder> getPageHolders() {
        return pageHolders;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    /**
     * Builds one article's frame and first page. All setup runs inside one try, so a failure still
     * leaves the inflated view added to the container and returned as the pager's key object.
     */
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Article thisArticle = articles.get(position);
        // Inflated without a parent; it is attached to the container only after setup.
        View view = View.inflate(activity, R.layout.insight_item_article, null);
        try {
            TextView tvId = view.findViewById(R.id.tv_id);
            // The id label is toggled by configuration; the same flag, combined with page mode 1,
            // also turns on the watermark in createPageView.
            if (AdConfig.getInstance().isShowArticleId(activity)) {
                tvId.setVisibility(View.VISIBLE);
                tvId.setText(String.valueOf(thisArticle.getId()));
            } else {
                tvId.setVisibility(View.GONE);
            }

            RelativeLayout rlRoot = view.findViewById(R.id.root_layout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rlRoot.setPadding(0, statusBarHeight, 0, 0);
            }

            ImageView ivClose = view.findViewById(R.id.iv_close);
            ivClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quit reason 0 is reported for leaving by the close button, before the
                    // activity finishes with the bottom-out animation.
                    activity.reportQuit(0);
                    activity.finishWithTransition(R.anim.insight_bottom_out);
                }
            });
            ImageView ivRight = view.findViewById(R.id.iv_right);
            // Mode 1 makes the right button a share action. Mode 2 shows it but leaves its click
            // to updateActionIcons, which installs the like toggle. Any other mode hides it.
            int pageMode = AdConfig.getInstance().getPageMode(activity);
            switch (pageMode) {
                case 1:
                    ivRight.setVisibility(View.VISIBLE);
                    ivRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.shareArticle();
                        }
                    });
                    break;
                case 2:
                    ivRight.setVisibility(View.VISIBLE);
                    break;
                default:
                    ivRight.setVisibility(View.GONE);
                    break;
            }
            ImageView ivTipNew = view.findViewById(R.id.iv_tip_new);
            view.findViewById(R.id.iv_tip).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip badge flag is global configuration. Once it is cleared, the badge is
                    // hidden on every registered item, not just this one, before the intro screen
                    // opens with the whole article list at index 0.
                    if (AdConfig.getInstance().isTipNew(activity)) {
                        AdConfig.getInstance().setTipNew(activity, false);
                        Iterator<Integer> ite = pageHolders.keySet().iterator();
                        while (ite.hasNext()) {
                            int i = ite.next();
                            PageHolder holder = pageHolders.get(i);
                            if (holder != null) {
                                holder.tipView.setVisibility(View.GONE);
                            }
                        }
                    }
                    DetailIntroActivity.start(activity, articles, 0);
                }
            });
            View vLock = view.findViewById(R.id.v_lock);
            ArticleActionHandler actionHandler = ActionHandlerHolder.getInstance().getHandler();
            // The overlay covers the page only when the article has status 1 and no action handler
            // accepts it. showPage reports the same cases as status codes, and the tap zones in
            // createPageView apply the same test.
            vLock.setVisibility(
                    ((actionHandler != null && actionHandler.canHandle(activity, thisArticle, source)) || thisArticle.getStatus() != 1) ? View.GONE : View.VISIBLE
            );
            vLock.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showUnlockDialog();
                }
            });

            int pageCount = thisArticle.getPages().size() + 1;// + 1：finish页
            ArticleProgressView[] progressViews = new ArticleProgressView[pageCount];
            LinearLayout llIndicatior = view.findViewById(R.id.ll_indicatior);
            llIndicatior.removeAllViews();
            float widthRatio = activity.getResources().getInteger(R.integer.insight_integer_1) / 360f;
            // Two side margins of 16 design units are removed before the screen width is divided
            // evenly, and integer division drops the remainder. Example: 1080px wide, density 3
            // and widthRatio 1 give 1080 - 96 = 984px; with 3 pages plus the finish page, each bar
            // is 246px.
            int indicatorWidth = (ScreenUtils.getScreenWidth(activity) -
                    ScreenUtils.dpToPx(activity, widthRatio * 16 * 2)) /
                    pageCount;
            // One LayoutParams instance is shared by all bars.
            ViewGroup.LayoutParams indicatorParams = new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each bar is a new ArticleProgressView in its own inflated wrapper. Array order
            // matches page order, with the last slot for the finish page.
            for (int i = 0; i < pageCount; i++) {
                View indicatorView = View.inflate(activity, R.layout.insight_item_article_detail_indicator, null);
                indicatorView.setLayoutParams(indicatorParams);
                LinearLayout llRoot = indicatorView.findViewById(R.id.ll_root);
                ArticleProgressView progressView = new ArticleProgressView(activity);
                llRoot.removeAllViews();
                llRoot.addView(progressView);
                progressViews[i] = progressView;
                llIndicatior.addView(indicatorView);
            }

            LinearLayout llContent = view.findViewById(R.id.ll_page);
            // Every item starts at initialIndex, not only the one first selected.
            showPage(position, llContent, thisArticle, initialIndex, ivClose, ivRight, ivTipNew, vLock, progressViews);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes only the view; the PageHolder for this position stays in pageHolders until
        // showPage or showFinishPage replaces it.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each item's key object is the root view returned from instantiateItem, so an identity
        // comparison is enough.
        return view == o;
    }


    /**
     * Called by the activity for the item at viewPager.getCurrentItem(). With canBePageLess false
     * it only redraws the progress bars from the stored page index; with true it advances one
     * page. Returns false when no holder exists, or when advancing and the item already shows its
     * finish page. The view work itself is posted to the UI thread.
     */
    public boolean updateProgress(final boolean canBePageLess) {
        final int articlePosition = viewPager.getCurrentItem();
        final PageHolder holder = pageHolders.get(articlePosition);
        if (holder == null) {
            return false;
        }
        // pageCount equals the page list size only after showFinishPage, which stores that size
        // whatever index it is given.
        if (canBePageLess && holder.pageCount == articles.get(articlePosition).getPages().size()) {
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!canBePageLess) {
                    for (int i = 0; i < holder.progressViews.length; i++) {
                        if (i < holder.pageCount) {// 已有的一半，全加载
                            holder.progressViews[i].setTargetProgress(100);
                        } else if (i > holder.pageCount) {// 待有的一半，加载待重置
                            holder.progressViews[i].setTargetProgress(0);
                        } else {// 当前page，再依实际重置
                            holder.progressViews[i].setTargetProgress(
                                    activity.pageProgress[viewPager.getCurrentItem()] /
                                            AdConfig.getInstance().getProgressMax(activity));
                        }
                    }
                    return;
                }
                // Example with 3 content pages: from index 1 the next call shows page 2. From
                // index 2 the test 2 < 2 fails, so the finish page opens with index 3. A further
                // call then returns false at the earlier check.
                if (holder.pageCount < articles.get(articlePosition).getPages().size() - 1) {
                    showPage(articlePosition, holder.container, articles.get(articlePosition), holder.pageCount + 1, holder.likeView, holder.shareView, holder.tipView, holder.pageView, holder.progressViews);
                } else {
                    showFinishPage(articlePosition, holder.container, articles.get(articlePosition), holder.pageCount + 1, holder.likeView, holder.shareView, holder.tipView, holder.pageView, holder.progressViews);
                }
            }
        });
        return true;
    }

    /**
     * Shows content page pageIndex of one article in its item container and registers a new
     * PageHolder for the position. It wires the tap zones so the left one goes back and the right
     * one goes forward, recursing into showPage or showFinishPage with the same views.
     */
    private void showPage(final int position, final ViewGroup container,
                          final Article thisArticle, final int pageIndex,
                          final ImageView ivClose, final ImageView ivRight, final ImageView ivTipNew,
                          final View vLock, final ArticleProgressView[] progressViews) {
        // The pager also instantiates neighbouring items off screen. Reports and the action
        // handler callback fire only for the item the user is looking at, so preloaded pages are
        // not counted.
        if (viewPager.getCurrentItem() == position) {
            if (pageIndex == 0) {
                // Status 1 means the article is not locked, 2 means locked but accepted by the
                // action handler, and 3 means locked and unhandled; this matches the lock overlay
                // rule in instantiateItem.
                int status;
                if (thisArticle.getStatus() == 1) {
                    if (ActionHandlerHolder.getInstance().getHandler() != null
                            && ActionHandlerHolder.getInstance().getHandler().canHandle(activity, thisArticle, source)) {
                        status = 2;
                    } else {
                        status = 3;
                    }
                } else {
                    status = 1;
                }
                FeedbackSender.reportStatus(activity, "insight_unlocksituation",
                        thisArticle.getId() + "_" + activity.pageFrom + "_" + status);
                // The title page sends three events; the last always carries a fixed suffix of 3.
                FeedbackSender.reportStatus(activity, "insight_titlepage",
                        thisArticle.getId() + "_" + activity.pageFrom);
                FeedbackSender.reportStatus(activity, "insight_titlepage_enter",
                        thisArticle.getId() + "_" + activity.pageFrom + "_3");
            } else {
                // Content pages report their page's height value plus one rather than pageIndex.
                FeedbackSender.reportStatus(activity, "insight_contentshow_enter",
                        thisArticle.getId() + "_" + (thisArticle.getPages().get(pageIndex).getHeight() + 1) + "_"
                                + activity.pageFrom);
            }
            ArticleActionHandler actionHandler = ActionHandlerHolder.getInstance().getHandler();
            if (actionHandler != null) {
                // The handler is told about every page shown for the visible item, including the
                // title page at index 0.
                actionHandler.onArticleAction(activity, thisArticle, pageIndex, activity.pageFrom);
            }
        }
        // A holder is created anew on each call. The view references carried through the recursion
        // stay the same, while pageCount follows the visible page.
        PageHolder holder = new PageHolder();
        holder.container = container;
        holder.pageCount = pageIndex;
        holder.likeView = ivClose;
        holder.shareView = ivRight;
        holder.tipView = ivTipNew;
        holder.progressViews = progressViews;
        holder.pageView = vLock;
        pageHolders.put(position, holder);

        // Re-read on each page, so a badge cleared from another item stays hidden here.
        ivTipNew.setVisibility(AdConfig.getInstance().isTipNew(activity) ? View.VISIBLE : View.GONE);
        // Darkness is judged from the page label, which createPageView also parses as the page
        // background colour.
        boolean isDarkColor = BitmapUtils.isDarkColor(
                thisArticle.getPages().get(pageIndex).getLabel()
        );

        updateActionIcons(thisArticle, position, pageIndex, isDarkColor, ivClose, ivRight, progressViews);
        // Only one page view lives in the container at a time.
        container.removeAllViews();
        container.addView(createPageView(activity, thisArticle, pageIndex,
                density, widthRatio, scale, statusBarHeight,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageIndex > 0) {
                            // Stepping back clears the current item's progress so the earlier
                            // page's bar restarts. Stepping back from page 0 instead hands control
                            // to the activity's previousPage.
                            activity.pageProgress[viewPager.getCurrentItem()] = 0;
                            showPage(position, container, thisArticle, pageIndex - 1, ivClose, ivRight, ivTipNew, vLock, progressViews);
                        } else {
                            activity.previousPage();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forward taps always clear progress first. Past the last content page,
                        // pageIndex + 1 equals the page count, which is the index showFinishPage
                        // expects.
                        activity.pageProgress[viewPager.getCurrentItem()] = 0;
                        if (pageIndex < thisArticle.getPages().size() - 1) {
                            showPage(position, container, thisArticle, pageIndex + 1, ivClose, ivRight, ivTipNew, vLock, progressViews);
                        } else {
                            showFinishPage(position, container, thisArticle, pageIndex + 1, ivClose, ivRight, ivTipNew, vLock, progressViews);
                        }
                    }
                }, AdConfig.getInstance().isShowArticleId(activity) && AdConfig.getInstance().getPageMode(activity) == 1, source
        ));
    }

    // Picks the light or dark icon set and tints the progress bar for the current page.
    private void updateActionIcons(final Article thisArticle, int position, int pageIndex, boolean isDarkColor,
                                   ImageView ivClose, ImageView ivRight, ArticleProgressView[] progressViews) {
        // Lock mode 0 keeps the darkness computed from the page colour; 1 forces the
        // dark-background icon set and any other value forces the light one, so configuration can
        // override the page.
        int themeMode = AdConfig.getInstance().getLockMode(activity);
        switch (themeMode) {
            case 0:
                break;
            case 1:
                isDarkColor = true;
                break;
            default:
                isDarkColor = false;
                break;
        }
        int pageMode = AdConfig.getInstance().getPageMode(activity);
        // A dark background takes the drawables without the _dark suffix and white progress bars;
        // a light one takes the _dark drawables and the progress colour resource.
        if (isDarkColor) {
            ivClose.setImageResource(R.drawable.insight_vector_article_close);
            switch (pageMode) {
                case 2:
                    // In like mode the icon reflects the stored like state, and the new listener
                    // replaces any earlier one on the shared button.
                    ivRight.setImageResource(AdConfig.getInstance().isLiked(activity, thisArticle.getId()) ?
                            R.drawable.insight_vector_article_like_on : R.drawable.insight_vector_article_like);
                    ivRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The icon is switched from the state read before toggleLike runs, and
                            // the like event is reported only when turning a like on.
                            if (AdConfig.getInstance().isLiked(activity, thisArticle.getId())) {
                                ivRight.setImageResource(R.drawable.insight_vector_article_like);
                            } else {
                                FeedbackSender.reportStatus(activity, "insight_like", String.valueOf(thisArticle.getId()));
                                ivRight.setImageResource(R.drawable.insight_vector_article_like_on);
                            }
                            AdConfig.getInstance().toggleLike(activity, thisArticle.getId());
                        }
                    });
                    break;
                default:
                    ivRight.setImageResource(R.drawable.insight_vector_article_share);
                    break;
            }
        } else {
            ivClose.setImageResource(R.drawable.insight_vector_article_close_dark);
            switch (pageMode) {
                case 2:
                    ivRight.setImageResource(AdConfig.getInstance().isLiked(activity, thisArticle.getId()) ?
                            R.drawable.insight_vector_article_like_on_dark : R.drawable.insight_vector_article_like_dark);
                    ivRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AdConfig.getInstance().isLiked(activity, thisArticle.getId())) {
                                ivRight.setImageResource(R.drawable.insight_vector_article_like_dark);
                            } else {
                                FeedbackSender.reportStatus(activity, "insight_like", String.valueOf(thisArticle.getId()));
                                ivRight.setImageResource(R.drawable.insight_vector_article_like_on_dark);
                            }
                            AdConfig.getInstance().toggleLike(activity, thisArticle.getId());
                        }
                    });
                    break;
                default:
                    ivRight.setImageResource(R.drawable.insight_vector_article_share_dark);
                    break;
            }
        }
        // Only the visible item may change the activity's status bar style; otherwise preloaded
        // neighbours would overwrite it with their own colours.
        if (viewPager.getCurrentItem() == position) {
            activity.themeMode = isDarkColor ? 1 : 0;
            activity.applyStatusBarStyle();
        }

        // Bars before the current index fill completely and later ones empty. The current one
        // takes the stored progress of the pager's current item divided by the configured maximum.
        for (int i = 0; i < progressViews.length; i++) {
            progressViews[i].setColor(
                    isDarkColor ? Color.WHITE :
                            activity.getResources().getColor(R.color.insight_article_progress_on));
            if (i < pageIndex) {// 已有的一半，全加载
                progressViews[i].setTargetProgress(100);
            } else if (i > pageIndex) {// 待有的一半，加载待重置
                progressViews[i].setTargetProgress(0);
            } else {// 当前page，再依实际重置
                progressViews[i].setTargetProgress(
                        activity.pageProgress[viewPager.getCurrentItem()] /
                                AdConfig.getInstance().getProgressMax(activity));
            }
        }
    }

    /**
     * Replaces the item's content with the finish view and reports entry for the visible item. The
     * left zone is wired back to the last content page and the right zone to the activity's
     * nextPage.
     */
    private void showFinishPage(final int position, final ViewGroup container,
                                final Article thisArticle, final int pageIndex,
                                final ImageView ivClose, final ImageView ivRight, final ImageView ivTipNew,
                                final View vLock, final ArticleProgressView[] progressViews) {
        if (viewPager.getCurrentItem() == position) {
            FeedbackSender.reportStatus(activity, "insight_finishpage_enter",
                    thisArticle.getId() + "_" + activity.pageFrom);
            ArticleActionHandler actionHandler = ActionHandlerHolder.getInstance().getHandler();
            if (actionHandler != null) {
                actionHandler.onArticleAction(activity, thisArticle, pageIndex, activity.pageFrom);
            }
        }

        PageHolder holder = new PageHolder();
        holder.container = container;
        // Stores the page count whatever pageIndex was given; updateProgress treats this value as
        // the finish state and stops advancing.
        holder.pageCount = thisArticle.getPages().size();
        holder.likeView = ivClose;
        holder.shareView = ivRight;
        holder.tipView = ivTipNew;
        holder.progressViews = progressViews;
        holder.pageView = vLock;
        pageHolders.put(position, holder);

        ivTipNew.setVisibility(AdConfig.getInstance().isTipNew(activity) ? View.VISIBLE : View.GONE);
        // Colour order: the configured highlight colour when it is non-empty, otherwise the last
        // content page's label. If parsing fails, the theme colour set just above remains.
        String appBgColor = AdConfig.getInstance().getHighlightColor(activity);
        int finishColor = activity.getResources().getColor(R.color.insight_theme_color);
        try {
            finishColor = Color.parseColor(appBgColor.equals("")
                    ? thisArticle.getPages().get(thisArticle.getPages().size() - 1).getLabel()
                    : appBgColor);
        } catch (Exception | Error e) {
        }
        boolean isDarkColor = BitmapUtils.isDarkColor(
                Color.red(finishColor),
                Color.green(finishColor),
                Color.blue(finishColor)
        );
        // Passing the page count as the index fills every content bar and leaves the last bar, the
        // finish page's, following the stored progress.
        updateActionIcons(thisArticle, position, thisArticle.getPages().size(), isDarkColor, ivClose, ivRight, progressViews);
        container.removeAllViews();
        container.addView(createResultView(activity, position, thisArticle,
                finishColor, isDarkColor,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going back resets progress so that the last content page starts its bar
                        // over.
                        activity.pageProgress[viewPager.getCurrentItem()] = 0;
                        showPage(position, container, thisArticle, thisArticle.getPages().size() - 1, ivClose, ivRight, ivTipNew, vLock, progressViews);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.nextPage();
                    }
                }));
    }


    /**
     * Static builder for one content page view. Sizes come from density, widthRatio and scale, and
     * taps reach the two listeners only when the article is unlocked. Any exception or error
     * during setup is printed, and the partly filled view is still returned.
     */
    public static View createPageView(final Context context,
                                      final Article article, int pageCount,
                                      float density, float widthRatio, float scale, int statusBarHeight,
                                      final OnClickListener leftListener, final OnClickListener rightListener,
                                      boolean showWaterMark, final String source) {
        // Text never shrinks below 85%: scale 0.8 becomes 0.85, while 0.9 stays 0.9. A 480x800
        // screen always gets full-size text.
        float maxTextScale = Math.max(scale, 0.85f);
        if (ScreenUtils.getScreenWidth(context) == 480 && ScreenUtils.getScreenHeight(context) == 800) {
            maxTextScale = 1;
        }
        final Page page = article.getPages().get(pageCount);
        // An aspect ratio above 0.80 gives level 2, above 0.65 level 1, and otherwise 0; offsets 2
        // and 6 shrink the image more at higher levels.
        int aspectRatioLevel = 0;
        if (ScreenUtils.getAspectRatio(context) > 0.80) {
            aspectRatioLevel = 2;
        } else if (ScreenUtils.getAspectRatio(context) > 0.65) {
            aspectRatioLevel = 1;
        }

        View view = View.inflate(context, R.layout.insight_item_article_detail, null);
        try {
            RelativeLayout rlBg = view.findViewById(R.id.rl_bg);
            // The page label holds the background colour string. A value Color.parseColor rejects
            // throws here and skips the rest of the setup.
            rlBg.setBackgroundColor(Color.parseColor(page.getLabel()));

            View vLeft = view.findViewById(R.id.v_left);
            // Holding either tap zone pauses the activity timer. The touch listener resumes it on
            // ACTION_UP and returns false, so click and long-click handling still run.
            vLeft.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (context instanceof ArticleDetailActivity) {
                        ((ArticleDetailActivity) context).setTimerPaused(true);
                    }
                    return true;
                }
            });
            vLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActionHandler actionHandler = ActionHandlerHolder.getInstance().getHandler();
                    // This is the same unlocked test as the lock overlay, so taps on a locked page
                    // are not forwarded.
                    if (((actionHandler != null && actionHandler.canHandle(context, article, source)) || article.getStatus() != 1)
                            && leftListener != null) {
                        leftListener.onClick(v);
                    }
                }
            });
            vLeft.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ArticleDetailActivity) context).setTimerPaused(false);
                    }
                    return false;
                }
            });
            View vRight = view.findViewById(R.id.v_right);
            vRight.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (context instanceof ArticleDetailActivity) {
                        ((ArticleDetailActivity) context).setTimerPaused(true);
                    }
                    return true;
                }
            });
            vRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActionHandler actionHandler = ActionHandlerHolder.getInstance().getHandler();
                    if (((actionHandler != null && actionHandler.canHandle(context, article, source)) || article.getStatus() != 1)
                            && rightListener != null) {
                        rightListener.onClick(v);
                    }
                }
            });
            vRight.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ArticleDetailActivity) context).setTimerPaused(false);
                    }
                    return false;
                }
            });
            // 水印
            ImageView ivWaterMark = view.findViewById(R.id.iv_watermark);
            try {
                // The watermark variant follows page background darkness. A failure here is caught
                // separately so the rest of the page still builds.
                ivWaterMark.setImageResource(BitmapUtils.isDarkColor(page.getLabel()) ? R.drawable.insight_ic_watermark_dark : R.drawable.insight_ic_watermark);
            } catch (Error | Exception e) {
                e.printStackTrace();
            }
            View llWaterMark = view.findViewById(R.id.ll_watermark);
            llWaterMark.setVisibility(showWaterMark ? View.VISIBLE : View.GONE);
            TextView tvYear = view.findViewById(R.id.tv_year);
            if (tvYear != null) {
                // The watermark's year text shows the current calendar year when the layout
                // contains that view.
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                tvYear.setText(String.valueOf(mCalendar.get(Calendar.YEAR)));
            }

            // The image file named by the page text is looked up under the images subfolder first,
            // then directly in the page's insight directory.
            String inSightDirPath = InsightUtil.getInsightDir(context, page.getId()).getAbsolutePath();
            String inSightImagePath = inSightDirPath + "/images/" + page.getText();
            File imgFile = new File(inSightImagePath);
            if (!imgFile.exists()) {
                inSightImagePath = inSightDirPath + "/" + page.getText();
                imgFile = new File(inSightImagePath);
            }

            int bitmapHeight = 0;
            try {
                // With no file, or a directory path, bitmapHeight stays 0 and the image view keeps
                // its layout defaults.
                if (!imgFile.isDirectory() && imgFile.exists()) {
                    FileInputStream isImg = new FileInputStream(imgFile);
                    Bitmap bitmap = BitmapFactory.decodeStream(new com.zj.lib.zoe.ZoeInputStream(isImg));
                    isImg.close();
                    // Height over width of the decoded bitmap; all offset cases except 1 and 3
                    // derive the view height from it or from the screen height.
                    float sourceRatio = (bitmap.getHeight() * 1f) / bitmap.getWidth();
                    ImageView ivImage = view.findViewById(R.id.iv_img);
                    RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
                    imgParams.width = ScreenUtils.getScreenWidth(context);
                    // Offset selects image placement. Example: a 1080px wide screen and a 4:3
                    // landscape image (ratio 0.75) give 810px by default, 648px for offset 2 at
                    // level 1 and 405px at level 2. Offsets 5 and 7 use 36% of screen height, or
                    // half when the image is more than twice as tall as wide.
                    switch (page.getOffset()) {
                        default:
                            imgParams.height = (int) (imgParams.width * sourceRatio);
                            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivImage.setScaleType(ScaleType.CENTER_CROP);
                            break;
                        case 1:
                            // Offsets 1 and 3 take height from the page scale value in design
                            // units, less 4, ignoring the bitmap shape.
                            imgParams.height = (int) ((page.getScale() - 4) * density * widthRatio);
                            ivImage.setScaleType(ScaleType.FIT_START);
                            break;
                        case 2:
                            if (aspectRatioLevel == 0) {
                                imgParams.height = (int) (imgParams.width * sourceRatio);
                                ivImage.setScaleType(ScaleType.CENTER_CROP);
                            } else if (aspectRatioLevel == 1) {
                                imgParams.height = (int) (imgParams.width * sourceRatio * 0.8f);
                                ivImage.setScaleType(ScaleType.FIT_CENTER);
                            } else {
                                imgParams.height = (int) (imgParams.width * sourceRatio * 0.5f);
                                ivImage.setScaleType(ScaleType.FIT_CENTER);
                            }
                            break;
                        case 3:
                            imgParams.height = (int) ((page.getScale() - 4) * density * widthRatio);
                            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            ivImage.setScaleType(ScaleType.FIT_END);
                            break;
                        case 5:
                            imgParams.height = (int) (ScreenUtils.getScreenHeight(context) * (sourceRatio > 2 ? 0.5f : 0.36f));
                            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            ivImage.setScaleType(ScaleType.FIT_START);
                            break;
                        case 6:
                            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            if (aspectRatioLevel == 0) {
                                imgParams.height = (int) (imgParams.width * sourceRatio);
                                ivImage.setScaleType(ScaleType.CENTER_CROP);
                            } else if (aspectRatioLevel == 1) {
                                imgParams.height = (int) (imgParams.width * sourceRatio * 0.8f);
                                ivImage.setScaleType(ScaleType.FIT_CENTER);
                            } else {
                                imgParams.height = (int) (imgParams.width * sourceRatio * 0.4f);
                                ivImage.setScaleType(ScaleType.FIT_CENTER);
                            }
                            break;
                        case 7:
                            imgParams.height = (int) (ScreenUtils.getScreenHeight(context) * (sourceRatio > 2 ? 0.5f : 0.36f));
                            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            ivImage.setScaleType(ScaleType.FIT_END);
                            break;
                    }
                    // Recorded so that the title or body text can be pushed below the image.
                    bitmapHeight = imgParams.height;
                    ivImage.setLayoutParams(imgParams);
                    ivImage.setImageBitmap(bitmap);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar height is taken off because the v_statusbar spacer is given
                // exactly that height.
                bitmapHeight -= statusBarHeight;
                View vStatusBar = view.findViewById(R.id.v_statusbar);
                vStatusBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            }

            TextView tvTitle = view.findViewById(R.id.tv_title);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            View llTag = view.findViewById(R.id.ll_tag);
            // The tag strip is hidden by default and shown only for a titled first page of an
            // article that has a title.
            llTag.setVisibility(View.GONE);

            TextView tvContent = view.findViewById(R.id.tv_content);
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
            if (page.getHeading() == null) {// 无标题时，设置标题为隐藏
                tvTitle.setVisibility(View.GONE);
                // For offsets 1, 2 and 3 the top margin is the larger of the scaled scale value
                // and the image height, so text starts below the image; other offsets use at least
                // 73 design units. Example: scale value 120, density 3, widthRatio 1 and scale 0.9
                // give 324px, so a 600px image wins.
                if (page.getOffset() == 2) {
                    contentParams.setMargins(0, Math.max((int) (page.getScale() * density * widthRatio * scale), bitmapHeight), 0, 0);
                } else if (page.getOffset() != 1 && page.getOffset() != 3) {
                    contentParams.setMargins(0, Math.max((int) (page.getScale() * density * widthRatio * scale), (int) (73f * density * widthRatio)), 0, 0);
                } else {
                    contentParams.setMargins(0, Math.max((int) (page.getScale() * density * widthRatio), bitmapHeight), 0, 0);
                }
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                // Alignment 1 is end, 2 is centre and anything else is start; the same codes apply
                // to text items below.
                switch (page.getHeading().getTextAlign()) {
                    case 1:
                        tvTitle.setGravity(Gravity.END);
                        break;
                    case 2:
                        tvTitle.setGravity(Gravity.CENTER);
                        break;
                    default:
                        tvTitle.setGravity(Gravity.START);
                        break;
                }
                tvTitle.setText(page.getHeading().getValue());
                tvTitle.setTextColor(Color.parseColor(page.getHeading().getColor()));
                // Heading size follows the same sp rule as body text: font size times widthRatio
                // times maxTextScale.
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, page.getHeading().getFontSize() * widthRatio * maxTextScale);
                try {
                    // Weight names map onto two font families: Regular and Medium use the light
                    // family (normal, bold), Bold and Black the medium family (normal, bold).
                    // Unknown names keep the layout's font.
                    if (page.getHeading().getFontWeight().equals("Regular")) {
                        tvTitle.setTypeface(Typeface.create(context.getString(R.string.insight_roboto_light), Typeface.NORMAL));
                    } else if (page.getHeading().getFontWeight().equals("Medium")) {
                        tvTitle.setTypeface(Typeface.create(context.getString(R.string.insight_roboto_light), Typeface.BOLD));
                    } else if (page.getHeading().getFontWeight().equals("Bold")) {
                        tvTitle.setTypeface(Typeface.create(context.getString(R.string.insight_roboto_medium), Typeface.NORMAL));
                    } else if (page.getHeading().getFontWeight().equals("Black")) {
                        tvTitle.setTypeface(Typeface.create(context.getString(R.string.insight_roboto_medium), Typeface.BOLD));
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                if (page.getOffset() == 4) {// 仅正中时，占满整个屏，剧中排版
                    tvTitle.setGravity(Gravity.CENTER);
                    titleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Offset 4 turns the title into a full-screen centred block, ignoring the
                    // image height.
                    titleParams.height = ScreenUtils.getScreenHeight(context) - statusBarHeight;
                    titleParams.setMargins(0, 0, 0, 0);
                } else if (page.getOffset() == 2) {
                    titleParams.setMargins(0, Math.max((int) (page.getScale() * density * widthRatio * scale), bitmapHeight), 0, 0);
                } else if (page.getOffset() == 1 || page.getOffset() == 3) {
                    titleParams.setMargins(0, Math.max((int) (page.getScale() * density * widthRatio), bitmapHeight), 0, 0);
                } else {
                    titleParams.setMargins(0, Math.max((int) (page.getScale() * density * widthRatio * scale), (int) (73f * density * widthRatio)), 0, 0);
                }

                // The tag strip appears only on page 0; the article title is rendered from HTML in
                // grey on a rounded white background.
                if (article.getTitle() != null && pageCount == 0) {
                    llTag.setVisibility(View.VISIBLE);
                    TextView tvTime = view.findViewById(R.id.tv_time);
                    GradientDrawable gradientBackgroundDrawable = new GradientDrawable();
                    gradientBackgroundDrawable.setCornerRadius(16f * density * widthRatio);
                    gradientBackgroundDrawable.setColor(Color.WHITE);
                    llTag.setBackground(gradientBackgroundDrawable);
                    tvTime.setText(Html.fromHtml(article.getTitle()));
                    tvTime.setTextColor(Color.parseColor("#6E6E6E"));
                }
                // With a heading, the body text sits a fixed 32 design units below it instead of
                // being measured against the image.
                contentParams.setMargins(0, (int) (32f * density * widthRatio * scale), 0, 0);
            }
            tvTitle.setLayoutParams(titleParams);
            tvContent.setLayoutParams(contentParams);

            ArrayList<ArrayList<TextItem>> luckyLines = page.getLines();
            int lines = 0;
            // A null lines list counts as zero lines, which hides the body text.
            if (luckyLines != null) {
                lines = page.getLines().size();
            }
            if (lines > 0) {
                ArticleActionHandler actionHandler = ActionHandlerHolder.getInstance().getHandler();
                if (actionHandler != null) {
                    // The action handler receives the page's lines with its height value whenever
                    // the page has any.
                    actionHandler.onArticleTextsShared(context, article, page.getHeight(), page.getLines());
                }

                tvContent.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                boolean isFirstTextAlign = true;
                // start and end are offsets into ssb for the item being styled. Every span uses
                // them, so they must advance by exactly the characters appended.
                int start = 0, end;
                for (int line = 0; line < lines; line++) {
                    ArrayList<TextItem> textItemLine = page.getLines().get(line);
                    for (int word = 0; word < textItemLine.size(); word++) {
                        TextItem item = textItemLine.get(word);
                        // Only the first item on the page sets the body gravity; later items'
                        // alignment is ignored.
                        if (isFirstTextAlign) {
                            switch (item.getTextAlign()) {
                                case 1:
                                    tvContent.setGravity(Gravity.END);
                                    break;
                                case 2:
                                    tvContent.setGravity(Gravity.CENTER);
                                    break;
                                default:
                                    tvContent.setGravity(Gravity.START);
                                    break;
                            }
                            isFirstTextAlign = false;
                        }
                        end = start + item.getValue().length();
                        // Items choose a style by background: an empty string gives plain coloured
                        // text, a zero radius a tag-like highlight and any other radius a circle
                        // badge. Every branch appends the value, so end stays in step with ssb.
                        if (item.getBackgroundColor().equals("")) {
                            ssb.append(item.getValue());
                            ssb.setSpan(new ForegroundColorSpan(
                                    Color.parseColor(item.getColor())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (item.getBorderRadius() == 0) {
                            ssb.append(item.getValue());
                            // Rounded tag spans are used from Marshmallow on, except on Pie; other
                            // versions get a flat background span.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
                                ssb.setSpan(new RoundedTagSpan(
                                        Color.parseColor(item.getBackgroundColor()), Color.parseColor(item.getColor()),
                                        density, widthRatio * scale, (int) (density * widthRatio * scale * 4)), start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                ssb.setSpan(new BackgroundColorSpan(
                                        Color.parseColor(item.getBackgroundColor())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            ssb.setSpan(new ForegroundColorSpan(
                                    Color.parseColor(item.getColor())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // before Android P the badge is put on its own line
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                // The two newline characters are appended before the value, so
                                // both offsets shift by 2 to keep the badge span on the value
                                // alone.
                                start += 2;
                                end += 2;
                                ssb.append("\n\n");
                            }
                            ssb.append(item.getValue());
                            ssb.setSpan(new CircleBadgeSpan(
                                    Color.parseColor(item.getBackgroundColor()), Color.parseColor(item.getColor()),
                                    ScreenUtils.spToPx(context, item.getFontSize() * widthRatio * maxTextScale)), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // 加粗等其它属性都在最后叠加上去
                        try {
                            if (item.getFontWeight().equals("Regular")) {
                                Typeface font = Typeface.create(context.getString(R.string.insight_roboto_light), Typeface.NORMAL);
                                ssb.setSpan(new CustomTypefaceSpan(font), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (item.getFontWeight().equals("Medium")) {
                                Typeface font = Typeface.create(context.getString(R.string.insight_roboto_light), Typeface.BOLD);
                                ssb.setSpan(new CustomTypefaceSpan(font), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (item.getFontWeight().equals("Bold")) {
                                Typeface font = Typeface.create(context.getString(R.string.insight_roboto_medium), Typeface.NORMAL);
                                ssb.setSpan(new CustomTypefaceSpan(font), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (item.getFontWeight().equals("Black")) {
                                Typeface font = Typeface.create(context.getString(R.string.insight_roboto_medium), Typeface.BOLD);
                                ssb.setSpan(new CustomTypefaceSpan(font), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        // Font size is converted from scaled sp to pixels and applied absolutely,
                        // so it does not depend on the TextView's own text size.
                        ssb.setSpan(new AbsoluteSizeSpan(
                                ScreenUtils.spToPx(context, item.getFontSize() * widthRatio * maxTextScale), false), start, end
                                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // A blank line separates source lines, and end moves past it so the next
                        // item starts after the separator. Example: item "Hi", then "yo" on the
                        // next line, gives spans 0-2 and 4-6 over "Hi", two newlines, "yo".
                        if (word == textItemLine.size() - 1 && line != lines - 1) {
                            end += 2;
                            ssb.append("\n\n");
                        }
                        start = end;
                    }
                }
                tvContent.setText(ssb);
            } else {
                tvContent.setVisibility(View.GONE);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds the finish view: source attribution, helpful and unhelpful buttons with a heart
     * animation, and a feedback link. The vote is read from feedbackStates, so a rebuilt view
     * shows the earlier choice.
     */
    private View createResultView(final ArticleDetailActivity activity, final int position, final Article thisArticle,
                                  int appBgColor, boolean isDark,
                                  final OnClickListener leftListener, final OnClickListener rightListener) {
        View view = View.inflate(activity, R.layout.insight_item_article_detail_result, null);
        try {
            View rlRoot = view.findViewById(R.id.rl_result);
            if (rlRoot != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Unlike content pages, this padding is applied whenever rl_result exists, using a
                // new status bar height lookup.
                rlRoot.setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
            }
            View vLeft = view.findViewById(R.id.v_left);
            // Uses the same pause-on-hold, resume-on-release scheme as the content page tap zones,
            // but taps always forward without an unlock check.
            vLeft.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.setTimerPaused(true);
                    return true;
                }
            });
            vLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftListener != null) {
                        leftListener.onClick(v);
                    }
                }
            });
            vLeft.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        activity.setTimerPaused(false);
                    }
                    return false;
                }
            });
            View vRight = view.findViewById(R.id.v_right);
            vRight.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.setTimerPaused(true);
                    return true;
                }
            });
            vRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightListener != null) {
                        rightListener.onClick(v);
                    }
                }
            });
            vRight.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        activity.setTimerPaused(false);
                    }
                    return false;
                }
            });
            final ImageView ivBad = view.findViewById(R.id.iv_bad);
            final ImageView ivGood = view.findViewById(R.id.iv_good);
            // { 心效果
            final LottieAnimationView heartView = view.findViewById(R.id.iv_heart);
            // The heart stays hidden until a helpful vote plays it, and it hides itself again when
            // the animation ends.
            heartView.setVisibility(View.INVISIBLE);
            heartView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    heartView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // 心效果 }
            final TextView tvTip = view.findViewById(R.id.tv_btn_tip);
            TextView tvFeedback = view.findViewById(R.id.tv_feedback);
            ImageView ivFeedback = view.findViewById(R.id.iv_feedback);
            LinearLayout llSource = view.findViewById(R.id.ll_source);
            llSource.setVisibility(View.GONE);
            TextView tvReference = view.findViewById(R.id.tv_reference);
            TextView tvAuthor = view.findViewById(R.id.tv_author);
            tvAuthor.setVisibility(View.GONE);
            TextView tvUrl = view.findViewById(R.id.tv_title);
            tvUrl.setVisibility(View.GONE);
            // One text colour is used for all labels and the feedback icon, chosen by background
            // darkness.
            int textColor = activity.getResources().getColor(isDark ? R.color.insight_result_text_dark : R.color.insight_result_text);
            tvTip.setTextColor(textColor);
            tvFeedback.setTextColor(textColor);
            ivFeedback.setColorFilter(textColor);
            tvReference.setTextColor(textColor);
            tvAuthor.setTextColor(textColor);
            tvUrl.setTextColor(textColor);
            // Scans pages in order: each non-empty url overwrites the shown url, and the first
            // non-empty name is shown and ends the scan. Example: page 0 with url A and no name,
            // then page 1 with url B and name X, shows B and X; later pages are not read.
            for (int i = 0; i < thisArticle.getPages().size(); i++) {
                Source source = thisArticle.getPages().get(i).getSource();
                if (!source.getUrl().equals("")) {
                    llSource.setVisibility(View.VISIBLE);
                    tvUrl.setVisibility(View.VISIBLE);
                    tvUrl.setText(source.getUrl());
                }
                if (!source.getName().equals("")) {
                    llSource.setVisibility(View.VISIBLE);
                    tvAuthor.setVisibility(View.VISIBLE);
                    tvAuthor.setText(source.getName());
                    break;
                }
            }
            view.setBackgroundColor(appBgColor);
            // Restores the stored choice for this article: any decision shows the thanks text, and
            // the chosen button gets the highlighted shape.
            tvTip.setText(activity.getString(feedbackStates.get(position) != -1 ?
                    R.string.insight_thanks_for_feedback : R.string.insight_is_it_helpful));
            ivBad.setBackgroundResource(feedbackStates.get(position) == 1 ?
                    R.drawable.insight_shape_round_article_btn_on : R.drawable.insight_shape_round_article_btn);
            ivGood.setBackgroundResource(feedbackStates.get(position) == 0 ?
                    R.drawable.insight_shape_round_article_btn_on : R.drawable.insight_shape_round_article_btn);
            ivBad.setOnClickListener(new OnClickListener() {// 【无帮助】
                @Override
                public void onClick(View v) {
                    // A first unhelpful vote cancels any heart, reports, highlights this button
                    // and opens the feedback dialog. Tapping it again returns the state to -1
                    // without reporting.
                    if (feedbackStates.get(position) != 1) {
                        heartView.setVisibility(View.INVISIBLE);
                        heartView.cancelAnimation();
                        FeedbackSender.reportStatus(activity, "insight_finishpage_click",
                                thisArticle.getId() + "-unhelp");
                        feedbackStates.put(position, 1);
                        ivBad.setBackgroundResource(R.drawable.insight_shape_round_article_btn_on);
                        ivGood.setBackgroundResource(R.drawable.insight_shape_round_article_btn);
                        tvTip.setText(activity.getString(R.string.insight_thanks_for_feedback));
                        ViewEffects.animateClick(ivBad);

                        InsightFeedbackDialogActivity.start(activity, thisArticle);
                    } else {
                        feedbackStates.put(position, -1);
                        ivBad.setBackgroundResource(R.drawable.insight_shape_round_article_btn);
                        ivGood.setBackgroundResource(R.drawable.insight_shape_round_article_btn);
                        tvTip.setText(activity.getString(R.string.insight_is_it_helpful));
                    }
                }
            });
            ivGood.setOnClickListener(new OnClickListener() {// 【有帮助】
                @Override
                public void onClick(View v) {
                    // A helpful vote reports and plays the heart; tapping again clears the vote
                    // and stops the heart. Switching directly between the two buttons overwrites
                    // the state, so at most one button is highlighted.
                    if (feedbackStates.get(position) != 0) {
                        FeedbackSender.reportStatus(activity, "insight_finishpage_click",
                                thisArticle.getId() + "-help");
                        feedbackStates.put(position, 0);
                        heartView.setVisibility(View.VISIBLE);
                        heartView.playAnimation();
                        ivBad.setBackgroundResource(R.drawable.insight_shape_round_article_btn);
                        ivGood.setBackgroundResource(R.drawable.insight_shape_round_article_btn_on);
                        tvTip.setText(activity.getString(R.string.insight_thanks_for_feedback));
                        ViewEffects.animateClick(ivGood);
                    } else {
                        feedbackStates.put(position, -1);
                        ivBad.setBackgroundResource(R.drawable.insight_shape_round_article_btn);
                        ivGood.setBackgroundResource(R.drawable.insight_shape_round_article_btn);
                        tvTip.setText(activity.getString(R.string.insight_is_it_helpful));
                        heartView.setVisibility(View.INVISIBLE);
                        heartView.cancelAnimation();
                    }
                }
            });
            // The underline comes from HTML markup.
            tvFeedback.setText(Html.fromHtml("<u>Feedback</u>"));
            view.findViewById(R.id.ll_feedback).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackSender.reportStatus(activity, "insight_finishpage_click",
                            thisArticle.getId() + "-feedback");
                    // Without an action handler, the link only reports the click. With one, the
                    // adapter's activity is marked not readable and halted before the dialog
                    // opens.
                    if (ActionHandlerHolder.getInstance().getHandler() != null) {
                        ArticlePagerAdapter.this.activity.readable = false;
                        ArticlePagerAdapter.this.activity.halted = true;
                        ActionHandlerHolder.getInstance().getHandler().showArticleDialog(activity, thisArticle, new ArticleActionHandler.PendingRequest() {
                        });
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Per-position record used to resume or advance an item. pageCount is the visible page index,
     * or the page count on the finish page. likeView holds the close button, shareView the right
     * button and pageView the lock overlay, as filled in by showPage and showFinishPage.
     */
    class PageHolder {
        ViewGroup container;
        int pageCount;
        ImageView likeView;
        ImageView shareView;
        ImageView tipView;
        ArticleProgressView[] progressViews;// progress of 分页指示器
        View pageView;
    }

}
