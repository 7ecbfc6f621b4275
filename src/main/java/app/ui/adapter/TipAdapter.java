/*
 * Feeds a RecyclerView of tip posts taken from the TipsManager singleton, preceded by one insight
 * row and, when posts exist, one title row, with at most one ad slot among the posts. loadPosts
 * rebuilds two parallel lists, posts and viewTypes, and every row lookup depends on them staying
 * in step. When TipsManager has no posts yet, pollRunnable re-checks every 500 ms on the handler
 * and calls loadPosts again once posts arrive. Tapping a post saves its loaded cover bitmap and
 * opens one of three detail activities, chosen by the post's raw JSON and by whether local detail
 * HTML exists.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lp.insight.model.Article;

import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.AppUtils;
import app.backup.ArticleStore;
import app.backup.EventTracker;
import app.discover.DiscoverAdapter;
import app.feedback.util.InsightUtil;
import app.language.SupportedLanguages;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.ads.ADRequestList;
import com.pelronix.tips.tip.Post;
import com.pelronix.tips.tip.TipsApi;
import com.pelronix.tips.tip.TipsManager;
import com.pelronix.tips.tip.detail.DetailLocalChecker;
import com.pelronix.tips.tip.detail.TipDetailActivity;
import com.pelronix.tips.tip.detail.TipDetailAssetsLocalActivity;
import com.pelronix.tips.tip.detail.TipDetailLocalActivity;
import com.zjlib.likebutton.LikeButton;

import app.ads2.AdBuilder;
import app.request.AdError;
import app.request.listener.AdListener;
import app.request.loader.AdLoader;

import tips.util.ImageUtils;
import tips.util.Logger;
import tips.util.TipsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.view.MyRecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

public class TipAdapter extends RecyclerView.Adapter {

    /**
     * The card starts hidden, so an ad row stays empty and collapsed until bindAd's listener
     * receives an ad view.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        CardView adCard;

        public AdViewHolder(View itemView) {
            super(itemView);
            adCard = itemView.findViewById(R.id.item_post_ad_card_layout);
            adCard.setVisibility(View.GONE);
        }
    }

    class TipViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView coverImage;
        ImageView coverVideoIcon;
        TextView excerpt;
        TextView title;
        View noPicView1;
        View noPicView2;
        LikeButton likeButton;

        public TipViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.cover_image);
            coverVideoIcon = itemView.findViewById(R.id.cover_video_play_iv);
            excerpt = itemView.findViewById(R.id.excerpt);
            title = itemView.findViewById(R.id.title);
            // isTablet is set from AppUtils.isSmallScreen; when true, titles use 16sp, otherwise
            // 17sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet?16:17);
            likeButton = itemView.findViewById(R.id.klb);
            noPicView1 = itemView.findViewById(R.id.post_card_no_pic_view1);
            noPicView2 = itemView.findViewById(R.id.post_card_no_pic_view2);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set up entirely at creation and never rebound: the row is stretched to the full screen
         * width and its title follows the same 16/17sp rule as post titles.
         */
        public TitleViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(
                    new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tv = itemView.findViewById(R.id.tv_title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet?16:17);
        }
    }

    class InsightViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fills the insight row once, when the holder is created; onBindViewHolder has no case for
         * this type, so the content is not recomputed on later binds.
         */
        public InsightViewHolder(View itemView) {
            super(itemView);
            // Loads the articles for the current locale; all three titles and rows are hidden
            // first and are shown again only for groups that qualify below.
            ArrayList<Article> arrayList = InsightUtil.loadAllArticles(activity, ArticleStore.getArticles(activity), SupportedLanguages.getCurrentLocale());
            TextView tvTitle1 = itemView.findViewById(R.id.tv_title1);
            MyRecyclerView rvCover1 = itemView.findViewById(R.id.rv_cover1);
            TextView tvTitle2 = itemView.findViewById(R.id.tv_title2);
            MyRecyclerView rvCover2 = itemView.findViewById(R.id.rv_cover2);
            TextView tvTitle3 = itemView.findViewById(R.id.tv_title3);
            MyRecyclerView rvCover3 = itemView.findViewById(R.id.rv_cover3);

            tvTitle1.setVisibility(View.GONE);
            rvCover1.setVisibility(View.GONE);
            tvTitle2.setVisibility(View.GONE);
            rvCover2.setVisibility(View.GONE);
            tvTitle3.setVisibility(View.GONE);
            rvCover3.setVisibility(View.GONE);

            int len = arrayList.size();

            if (len > 0) {
                ArrayList<Article> firstWeek = new ArrayList<>();
                ArrayList<Article> secondWeek = new ArrayList<>();
                ArrayList<Article> thirdWeek = new ArrayList<>();

                for (int i = 0; i < len; i++) {
                    Article n = arrayList.get(i);

                    // Sorts articles into three groups by fixed id sets; an id that is in none of
                    // the sets is dropped.
                    switch (n.getId()) {
                        case 1:
                        case 2:
                        case 5:
                        case 7:
                        case 10:
                        case 20:
                        case 23:
                        case 25:
                        case 26:
                        case 30:
                        case 39:
                        case 42:
                        case 61:
                            firstWeek.add(n);
                            break;
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                            secondWeek.add(n);
                            break;
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 1001:
                            thirdWeek.add(n);
                            break;
                    }
                }

                // A group is shown only when it holds at least two articles, so a single match
                // leaves its title and row hidden.
                if (firstWeek.size() > 1) {
                    tvTitle1.setVisibility(View.VISIBLE);
                    rvCover1.setVisibility(View.VISIBLE);
                    bindArticleRow(rvCover1, firstWeek);
                }
                if (secondWeek.size() > 1) {
                    tvTitle2.setVisibility(View.VISIBLE);
                    rvCover2.setVisibility(View.VISIBLE);
                    bindArticleRow(rvCover2, secondWeek);
                }
                if (thirdWeek.size() > 1) {
                    tvTitle3.setVisibility(View.VISIBLE);
                    rvCover3.setVisibility(View.VISIBLE);
                    bindArticleRow(rvCover3, thirdWeek);
                }
            }
        }

    }

    /**
     * Codes stored in viewTypes. Insight and title rows fill themselves when created, so only
     * TYPE_POST and TYPE_AD rows are bound per position.
     */
    private final static int TYPE_AD = 2;
    private final static int TYPE_POST = 1;
    private final static int TYPE_TIP_TITLE = 4;
    private final static int TYPE_INSIGHT = 3;

    private Activity activity;
    private LayoutInflater inflater;
    private boolean isTablet;
    /**
     * new Handler() attaches to the Looper of the thread running the constructor, and pollRunnable
     * runs on that thread.
     */
    private Handler handler;

    /**
     * Null until the first ad row is bound while the one-time flag is unset; once assigned, it is
     * never rebuilt for this adapter.
     */
    private AdLoader adLoader;

    /**
     * Posts in reversed TipsManager order; a null entry marks the ad slot.
     */
    private ArrayList<Post> posts = new ArrayList<>();
    /**
     * Maps a posts index to whether Glide has finished loading that post's cover; a missing or
     * false entry means the detail page gets an empty image name.
     */
    private Map<Integer, Boolean> cacheStatus = new HashMap<>();
    /**
     * One code per adapter row; its size is the item count, so it must always be rebuilt together
     * with posts.
     */
    private ArrayList<Integer> viewTypes = new ArrayList<>();
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // On success it stops polling, clears the first-open flag, widens lastShowCount by
            // onceLoadCount, then rebuilds the rows.
            if (TipsManager.getInstance().getPostList().size() > 0) {
                handler.removeCallbacks(pollRunnable);
                TipsManager.getInstance().setFirstOpenTips(false);
                TipsManager.getInstance().setLastShowCount(activity, TipsManager.getInstance().getLastShowCount() + TipsManager.getInstance().getOnceLoadCount());
                loadPosts();
            } else if (!activity.isFinishing()) {
                handler.postDelayed(pollRunnable, 500);
            }
        }
    };

    public TipAdapter(Activity act) {
        activity = act;
        inflater = LayoutInflater.from(activity);
        isTablet = AppUtils.isSmallScreen(activity);
        handler = new Handler();
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_POST:
                // posts start after the insight and title rows
                bindPost(holder, position - 2);
                break;
            case TYPE_AD:
                // Ad rows use the adapter position, which the ad listener later passes to
                // notifyItemChanged.
                bindAd(holder, position);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_POST:
                return new TipViewHolder(inflater.inflate(R.layout.item_dis_tip, parent, false));
            case TYPE_AD:
                return new AdViewHolder(inflater.inflate(R.layout.item_dis_tips_ad, parent, false));
            case TYPE_TIP_TITLE:
                return new TitleViewHolder(inflater.inflate(R.layout.item_dis_tip_title, parent, false));
            case TYPE_INSIGHT:
                return new InsightViewHolder(inflater.inflate(R.layout.item_dis_insight, parent, false));
        }


        return null;
    }

    /**
     * Here position is a posts index, not an adapter position; indexes past the end and the null
     * ad marker are ignored.
     */
    private void bindPost(final RecyclerView.ViewHolder holder, final int position) {
        if (position >= posts.size()) {
            return;
        }
        final Post post = posts.get(position);
        if (post == null) {
            return;
        }
        final TipViewHolder tipHolder = (TipViewHolder) holder;

        // The cover URL starts as videoImageUrl, is replaced by imageUrl when present, and then by
        // imageLargeUrl unless the screen is at most 720px wide and a URL is already set. With
        // imageUrl "a" and imageLargeUrl "b", a 1080px screen loads "b" and a 720px screen loads
        // "a".
        String url = "";

        if (!TextUtils.isEmpty(post.videoImageUrl)) {
            url = post.videoImageUrl;
            // The play icon appears only for a post with a video cover, and only when TipsManager
            // allows video icons.
            if (TipsManager.getInstance().isShowVideoIcon()) {
                Logger.logLong("coverVideoIconIV gone");
                tipHolder.coverVideoIcon.setVisibility(View.VISIBLE);
            } else {
                tipHolder.coverVideoIcon.setVisibility(View.GONE);
            }
        } else {
            tipHolder.coverVideoIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(post.imageUrl)) {
            url = post.imageUrl;
        }
        final String cacheUrl;
        if (!TextUtils.isEmpty(post.imageLargeUrl)) {
            if (activity.getResources().getDisplayMetrics().widthPixels <= 720
                    && !TextUtils.isEmpty(url)) {
            } else {
                url = post.imageLargeUrl;
            }
        }
        if (!TextUtils.isEmpty(url)) {

            tipHolder.noPicView1.setVisibility(View.GONE);
            tipHolder.noPicView2.setVisibility(View.GONE);
            tipHolder.coverImage.setVisibility(View.VISIBLE);

            // Reset before each load so a rebind of this index cannot keep an earlier true; the
            // Glide target sets it to true only once the image is ready.
            cacheStatus.put(position, false);

            // Exceptions and Errors from Glide are printed and swallowed, so a bad cover still
            // lets the text and listeners below be bound.
            try {
                com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(activity).load(url);
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                requestBuilder.placeholder(R.drawable.tips_default_image);
                requestBuilder.crossFade();

                requestBuilder.into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(tipHolder.coverImage) {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        cacheStatus.put(position, true);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            cacheUrl = url;
        } else {
            tipHolder.noPicView1.setVisibility(View.VISIBLE);
            tipHolder.noPicView2.setVisibility(View.VISIBLE);
            tipHolder.coverImage.setVisibility(View.GONE);
            cacheUrl = url;
        }

        tipHolder.excerpt.setText(post.excerpt.trim());
        tipHolder.title.setText(post.title.trim());
        // Toggles liked between 1 and 0 and sends the change on a new thread (1 for like, 2 for
        // unlike). The local save, the tracking and the button animation do not wait for that
        // upload.
        tipHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post.liked == 1) {
                    post.liked = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TipsApi.uploadPrise(activity, post.id, 2);
                        }
                    }).start();
                    TipsManager.getInstance().savePost(post);
                    TipsTracker.trackUnlike(activity, post.id);
                } else {
                    post.liked = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TipsApi.uploadPrise(activity, post.id, 1);
                        }
                    }).start();
                    TipsManager.getInstance().savePost(post);
                    TipsTracker.trackLike(activity, post.id);
                }
                tipHolder.likeButton.setLikeState(post.liked == 1, true);
            }
        });
        // The bound state is set without animation; only a user tap animates the button.
        tipHolder.likeButton.setLikeState(post.liked == 1, false);
        tipHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first post drives paging. On first open it widens lastShowCount by
                // onceLoadCount, and it reloads in the background when fewer than onceLoadCount
                // posts lie beyond lastShowCount. With 20 posts, onceLoadCount 5 and lastShowCount
                // 16, 20 - 5 = 15 < 16, so a reload starts.
                if (position == 0) {
                    if (TipsManager.getInstance().isFirstOpenTips()
                            && TipsManager.getInstance().getLastShowCount() < TipsManager.getInstance().getPostList().size()) {
                        TipsManager.getInstance().setFirstOpenTips(false);
                        TipsManager.getInstance().setLastShowCount(activity, TipsManager.getInstance().getLastShowCount() + TipsManager.getInstance().getOnceLoadCount());
                    }
                    if (TipsManager.getInstance().getPostList().size() - TipsManager.getInstance().getOnceLoadCount() < TipsManager.getInstance().getLastShowCount()) {
                        TipsManager.getInstance().reloadInBackground(activity);
                    }
                }
                // Save the loaded cover image and pass its file name to the detail page
                if (cacheStatus.get(position) != null && cacheStatus.get(position)) {
                    Logger.logLong("can cache");
                    // The drawing cache is enabled just for this capture and disabled afterwards;
                    // a null bitmap skips the save, but the file name from ImageUtils.getFileName
                    // is still passed on.
                    tipHolder.coverImage.setDrawingCacheEnabled(true);
                    tipHolder.coverImage.buildDrawingCache(true);
                    Bitmap bitmap = tipHolder.coverImage.getDrawingCache();
                    String name = ImageUtils.getFileName(cacheUrl);
                    if (bitmap != null) {
                        ImageUtils.saveBitmap(activity, bitmap, name);
                    }
                    tipHolder.coverImage.setDrawingCacheEnabled(false);
                    openDetail(activity, position, name);
                } else {
                    // If the cover has not finished loading, the detail page gets an empty image
                    // name and must load the image itself.
                    openDetail(activity, position, "");
                }

                TipsTracker.trackListClick(activity, post.id);
            }
        });
    }

    /**
     * Start to load the posts
     */
    public void loadPosts() {

        posts.clear();
        viewTypes.clear();
        // The insight row always comes first, so the adapter has at least one row after every
        // loadPosts.
        viewTypes.add(TYPE_INSIGHT);
        // Shows at most lastShowCount + 1 posts, inserts a null ad marker just before post i when
        // i equals lastShowCount, then reverses the list. With 10 posts and lastShowCount 3, posts
        // becomes p0,p1,p2,null,p3, which reverses to p3,null,p2,p1,p0. The rows are then insight,
        // title, post, ad, post, post, post. When lastShowCount is at least the post count, no ad
        // marker is added.
        int maxSize = Math.min(TipsManager.getInstance().getPostList().size(), TipsManager.getInstance().getLastShowCount() + 1);

        for (int i = 0; i < maxSize; i++) {
            // The title row is added only when at least one post exists.
            if (i == 0) {
                viewTypes.add(TYPE_TIP_TITLE);
            }

            if (TipsManager.getInstance().getLastShowCount() - i == 0) {
                posts.add(null);
            }

            posts.add(TipsManager.getInstance().getPostList().get(i));
        }

        Collections.reverse(posts);

        // An empty TipsManager list starts pollRunnable, which calls this method again once posts
        // arrive.
        if (posts.size() == 0) {
            handler.postDelayed(pollRunnable, 500);
        }

        // With no posts, a lone ad marker gives the rows insight then ad, with no title row.
        if (posts.size() < 1) {
            posts.add(null);
        }

        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i) == null) {
                viewTypes.add(TYPE_AD);
            } else {
                viewTypes.add(TYPE_POST);
            }
        }

        Logger.logLong("postList.size() = " + posts.size());
        notifyDataSetChanged();
    }

    /**
     * The ad loader is built once per adapter, and only while AppPrefs.isOneTimeDone is false.
     * Later binds of an ad row change nothing, and the card stays hidden until onAdLoaded shows
     * it.
     */
    private void bindAd(RecyclerView.ViewHolder holder, final int position) {
        final AdViewHolder adViewHolder = (AdViewHolder) holder;
        if (!AppPrefs.isOneTimeDone(activity) && adLoader == null) {
            EventTracker.logSelectContent(activity, " adViewHolder.", "DisAdapter-initAD");
            ADRequestList list = new ADRequestList(
                    new AdListener() {

                        @Override
                        public void onAdLoaded(Context activity, View view) {
                            EventTracker.logSelectContent(activity, "广告统计", "DisAdapter-onAdLoad");
                            adViewHolder.adCard.setVisibility(View.VISIBLE);
                            adViewHolder.adCard.removeAllViews();
                            adViewHolder.adCard.addView(view);
                            // Refreshes the row at the adapter position captured when this
                            // listener was built.
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onAdLoadFailed(Context activity, AdError errorCode) {
                            EventTracker.logSelectContent(activity, "广告统计", "DisAdapter-onAdLoadFailed");
                        }

                        @Override
                        public void onAdClick(Context activity) {
                            EventTracker.logSelectContent(activity, "广告统计", "DisAdapter-onAdClick");
                        }
                    }
            );
            list.addAll(
                    AdBuilder.buildFunnyMainListDefault(activity, R.layout.layout_ad_card_tip, AdOrderDebug.getDebugAdOrder(activity)));
            adLoader = new AdLoader(activity, list);
        }
    }

    /**
     * Open the detail.
     *
     * @param context Context
     */
    private void openDetail(Context context, int position, String imgUrl) {
        // A post whose rawJson has a content key opens TipDetailLocalActivity when
        // DetailLocalChecker finds local detail HTML, and TipDetailAssetsLocalActivity otherwise.
        // Any other post opens TipDetailActivity. Each path logs its own code (101, 102, 103) and
        // passes the same posts index, image name and full posts list.
        if (hasContent(posts.get(position).rawJson) && DetailLocalChecker.hasDetailHtml(context)) {
            Logger.logLong("TO TipDetailLocalActivity");
            TipsTracker.trackJumpDetail(context, 101);
            Intent intent = new Intent(context, TipDetailLocalActivity.class);
            intent.putExtra("extra_post_position", position);
            intent.putExtra("extra_cache_image_url", imgUrl);
            intent.putParcelableArrayListExtra("extra_post_list", posts);
            context.startActivity(intent);
        } else if (hasContent(posts.get(position).rawJson)) {
            Logger.logLong("TO TipDetailAssetsLocalActivity");
            TipsTracker.trackJumpDetail(context, 102);

            Intent intent = new Intent(context, TipDetailAssetsLocalActivity.class);
            intent.putExtra("extra_post_position", position);
            intent.putExtra("extra_cache_image_url", imgUrl);
            intent.putParcelableArrayListExtra("extra_post_list", posts);
            context.startActivity(intent);
        } else {
            Logger.logLong("TO TipDetailActivity");
            TipsTracker.trackJumpDetail(context, 103);
            Intent intent = new Intent(context, TipDetailActivity.class);
            intent.putExtra("extra_post_position", position);
            intent.putExtra("extra_cache_image_url", imgUrl);
            intent.putParcelableArrayListExtra("extra_post_list", posts);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when rawJson parses as a JSON object that has a content key; empty or
     * unparsable text yields false instead of throwing.
     */
    private boolean hasContent(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) {
            return false;
        }
        try {
            JSONObject jo = new JSONObject(rawJson);
            return jo.has("content");
        } catch (JSONException e) {
            Logger.logLong("JSONException = " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills a horizontal article row for DiscoverAdapter, with an entry of type 1 at each end and
     * one type 0 entry per article holding its index; 3 articles give 5 entries.
     */
    private void bindArticleRow(MyRecyclerView rvCover, ArrayList<Article> articles) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCover.setLayoutManager(linearLayoutManager);
        rvCover.setItemAnimator(null);

        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> firstHashMap = new HashMap<>();
        firstHashMap.put("type", 1);
        list.add(firstHashMap);
        int size = articles.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("type", 0);
            hashMap.put("position", i);
            list.add(hashMap);
        }
        HashMap<String, Object> footerHashMap = new HashMap<>();
        footerHashMap.put("type", 1);
        list.add(footerHashMap);
        rvCover.setAdapter(new DiscoverAdapter(activity, list, articles));
        // Records the insight display in AppPrefs each time a row is filled, which can be up to
        // three times per insight holder.
        AppPrefs.markInsightShown(activity);
    }
}
