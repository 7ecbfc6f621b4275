/*
 * Pager adapter that builds one full-screen page per article, each with a row of progress bars and
 * a top bar holding a close icon and an optional like or share icon. instantiateItem inflates the
 * page, sizes the bars and hands off to bindArticle. bindArticle caches the page's views by
 * position, chooses a light or dark look from the page label, and replaces the content with a view
 * from ArticlePagerAdapter.createPageView. refreshCurrentItem later reuses those cached views to
 * rebind the visible item at page 0 or 1. Icon and theme choices are read from AdConfig settings
 * each time a page is bound.
 */
package app.insight.ui.detail;

import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.lp.insight.model.Article;
import app.lp.insight.model.Page;
import app.lp.insight.ui.BaseInsightActivity;
import app.lp.insight.ui.view.ArticleProgressView;

import lanbevo.getpregnant.getbaby.flo.R;
import app.feedback.util.AdConfig;
import app.feedback.util.BitmapUtils;
import app.feedback.util.FeedbackSender;
import app.feedback.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticlePagerAdapter2 extends PagerAdapter {

    private BaseInsightActivity activity;
    private ArrayList<Article> articles;
    private ViewPager viewPager;

    private HashMap<Integer, ItemViews> cachedItems = new HashMap<>();

    /**
     * Derives the sizing values used when building page content. The status bar height stays 0
     * below Lollipop, and scale stays 1 unless the screen is under 750 dp.
     */
    public ArticlePagerAdapter2(BaseInsightActivity activity, ArrayList<Article> articles, ViewPager viewPager) {
        super();
        this.activity = activity;
        this.articles = articles;
        this.viewPager = viewPager;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        sizeRatio = activity.getResources().getInteger(R.integer.insight_integer_1) / 360.f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = ScreenUtils.getStatusBarHeight(ArticlePagerAdapter2.this.activity);
        }

        // The screen height is converted to dp here, so on a 600 dp screen scale becomes 600 / 750
        // = 0.8.
        float width = ScreenUtils.pxToDp(activity, ScreenUtils.getScreenHeight(activity));
        if (width < 750) scale = width / 750;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    /**
     * These are set in the constructor, before any item is built, and are passed unchanged to
     * createPageView.
     */
    private float density;
    private float sizeRatio;
    private int statusBarHeight = 0;
    private float scale = 1f;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Article article = articles.get(position);
        View itemView = View.inflate(activity, R.layout.insight_item_article, null);
        try {
            RelativeLayout root_layout = itemView.findViewById(R.id.root_layout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Pads the top by the status bar height so the controls clear the status bar.
                root_layout.setPadding(0, statusBarHeight, 0, 0);
            }

            final ImageView closeIcon = itemView.findViewById(R.id.iv_close);
            final ImageView rightIcon = itemView.findViewById(R.id.iv_right);
            final int iconStyle = AdConfig.getInstance().getPageMode(activity);
            if (iconStyle == 1 || iconStyle == 2) {
                rightIcon.setVisibility(View.VISIBLE);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
            itemView.findViewById(R.id.iv_tip).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_tip_new).setVisibility(View.GONE);

            // One bar more than the number of pages. For example, 4 pages give 5 bars.
            int pageCount = article.getPages().size() + 1;

            final ArticleProgressView[] progressBars = new ArticleProgressView[pageCount];
            LinearLayout progressContainer = itemView.findViewById(R.id.ll_indicatior);
            progressContainer.removeAllViews();
            float sizeRatio = activity.getResources().getInteger(R.integer.insight_integer_1) / 360.f;
            // The screen width minus a 32 dp margin scaled by sizeRatio, split evenly with integer
            // division. On a 1080 px screen with density 3, sizeRatio 1 and 5 bars, this is (1080
            // - 96) / 5 = 196 px per bar.
            int progressWidth = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dpToPx(activity, 32 * sizeRatio)) / pageCount;
            // A single LayoutParams instance is shared by every indicator view in this row.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(progressWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < pageCount; i++) {
                View progressView = View.inflate(activity, R.layout.insight_item_article_detail_indicator, null);
                progressView.setLayoutParams(layoutParams);
                LinearLayout progressRoot = progressView.findViewById(R.id.ll_root);
                ArticleProgressView progressBar = new ArticleProgressView(activity);
                progressRoot.removeAllViews();
                progressRoot.addView(progressBar);
                progressBars[i] = progressBar;
                progressContainer.addView(progressView);
            }

            final LinearLayout page_root = itemView.findViewById(R.id.ll_page);
            bindArticle(position, page_root, article, 0, closeIcon, rightIcon, progressBars);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        container.addView(itemView);
        return itemView;
    }

    /**
     * Rebinds the visible item at page index 1 when typePage is true, otherwise at page index 0.
     * It does nothing if that position has no cached views, and page index 1 needs the article to
     * have at least two pages.
     */
    public void refreshCurrentItem(boolean typePage) {
        int position = viewPager.getCurrentItem();
        ItemViews current = cachedItems.get(position);
        if (current == null) return;
        int pageIndex = typePage ? 1 : 0;
        Article article = articles.get(position);
        bindArticle(position, current.container, article, pageIndex, current.closeIcon, current.rightIcon, current.progressBars);
    }

    /**
     * Stores the views under the position first, replacing any earlier entry, so a later
     * refreshCurrentItem can rebind the same views.
     */
    private void bindArticle(int position, ViewGroup page_root, Article article, int pageIndex, final ImageView closeIcon, final ImageView rightIcon, final ArticleProgressView[] progressBars) {
        ItemViews current = new ItemViews();
        current.container = page_root;
        current.closeIcon = closeIcon;
        current.rightIcon = rightIcon;
        current.progressBars = progressBars;
        cachedItems.put(position, current);

        Page page = (Page) article.getPages().get(pageIndex);
        // The darkness of the page label sets the initial look, and updateControls may override
        // it.
        boolean typePage = BitmapUtils.isDarkColor(page.getLabel());
        updateControls(article.getId(), pageIndex, typePage, closeIcon, rightIcon, progressBars);

        page_root.removeAllViews();
        // Existing content is cleared before this call so the container holds only the new page
        // view. Both click handlers do nothing. The id flag is true only when article ids are
        // enabled and page mode is 1.
        View pageView = ArticlePagerAdapter.createPageView(activity, article, pageIndex,
                density, sizeRatio, scale, statusBarHeight,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                },
                AdConfig.getInstance().isShowArticleId(activity) && AdConfig.getInstance().getPageMode(activity) == 1,
                "guide"
        );
        page_root.addView(pageView);
    }

    /**
     * Holds the views of one built page so they can be rebound without inflating again.
     */
    class ItemViews {
        ViewGroup container;
        ImageView closeIcon;
        ImageView rightIcon;
        ArticleProgressView[] progressBars;
    }

    /**
     * A true typePage selects the non-dark icon drawables and white progress bars. A false
     * typePage selects the "_dark" drawables and the insight_article_progress_on color.
     */
    private void updateControls(final int article_id, int pageIndex, boolean typePage, ImageView closeIcon, final ImageView rightIcon, ArticleProgressView[] progressBars) {
        int typeStyle = AdConfig.getInstance().getLockMode(activity);//0-follow page/1-light/other-dark
        // Lock mode 0 keeps the look derived from the page, mode 1 forces true, and any other
        // value forces false.
        if (typeStyle == 0) {
        } else if (typeStyle == 1) {
            typePage = true;
        } else {
            typePage = false;
        }
        int iconStyle = AdConfig.getInstance().getPageMode(activity);//0-none/1-share/2-like
        if (typePage) {
            closeIcon.setImageResource(R.drawable.insight_vector_article_close);
            // Only like mode installs a click handler here. Share mode only sets the image.
            if (iconStyle == 2) {
                final boolean liked = AdConfig.getInstance().isLiked(activity, article_id);
                rightIcon.setImageResource(liked ? R.drawable.insight_vector_article_like_on : R.drawable.insight_vector_article_like);
                rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the stored state at click time rather than the captured liked
                        // value, so repeated taps alternate correctly. The event is reported only
                        // when the article becomes liked, and the stored state is toggled after
                        // the icon changes.
                        if (AdConfig.getInstance().isLiked(activity, article_id)) {
                            rightIcon.setImageResource(R.drawable.insight_vector_article_like);
                        } else {
                            FeedbackSender.reportStatus(activity, "insight_click", article_id + "-like");
                            rightIcon.setImageResource(R.drawable.insight_vector_article_like_on);
                        }
                        AdConfig.getInstance().toggleLike(activity, article_id);
                    }
                });
            } else {
                rightIcon.setImageResource(R.drawable.insight_vector_article_share);
            }
        } else {
            closeIcon.setImageResource(R.drawable.insight_vector_article_close_dark);
            if (iconStyle == 2) {
                final boolean liked = AdConfig.getInstance().isLiked(activity, article_id);
                rightIcon.setImageResource(liked ? R.drawable.insight_vector_article_like_on_dark : R.drawable.insight_vector_article_like_dark);
                rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same toggle as the light branch, using the dark drawables.
                        if (AdConfig.getInstance().isLiked(activity, article_id)) {
                            rightIcon.setImageResource(R.drawable.insight_vector_article_like_dark);
                        } else {
                            FeedbackSender.reportStatus(activity, "insight_click", article_id + "-like");
                            rightIcon.setImageResource(R.drawable.insight_vector_article_like_on_dark);
                        }
                        AdConfig.getInstance().toggleLike(activity, article_id);
                    }
                });
            } else {
                rightIcon.setImageResource(R.drawable.insight_vector_article_share_dark);
            }
        }
        for (int i = 0; i < progressBars.length; i++) {
            progressBars[i].setColor(typePage ? Color.WHITE : activity.getResources().getColor(R.color.insight_article_progress_on));
            // Bars up to and including the current page are filled. With pageIndex 1 and 5 bars,
            // bars 0 and 1 go to 100 and bars 2 to 4 go to 0.
            if (i <= pageIndex) {
                progressBars[i].setTargetProgress(100);
            } else {
                progressBars[i].setTargetProgress(0);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the view. The entry for this position stays in cachedItems.
        container.removeView(((View) object));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
