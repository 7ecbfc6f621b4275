/*
 * A RecyclerView adapter that shows tip post cards with one ad card mixed in, where a null entry
 * in the post list stands for the ad slot. reloadPosts copies the first getLastShowCount posts
 * from TipsManager, puts one null next to the last copied post and reverses the list. Binding
 * picks a cover URL, loads it with Glide and records per position whether the image has arrived. A
 * card click then may save a snapshot of the cover and pass its file name to openPostDetail, which
 * picks one of three detail activities. When no posts are available yet, a Handler polls every 500
 * ms and reloads once posts appear.
 */
package com.pelronix.tips.tip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelronix.tips.tip.detail.DetailLocalChecker;
import com.pelronix.tips.tip.detail.TipDetailActivity;
import com.pelronix.tips.tip.detail.TipDetailAssetsLocalActivity;
import com.pelronix.tips.tip.detail.TipDetailLocalActivity;
import com.zjlib.likebutton.LikeButton;

import lanbevo.getpregnant.getbaby.flo.R;
import app.tips.ViewIds;
import tips.ads.AdContent;
import tips.ads.AdManager;
import tips.util.ImageUtils;
import tips.util.Logger;
import tips.util.TipsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TipListAdapter extends RecyclerView.Adapter {

    /**
     * Built from the constructor's context and used by onCreateViewHolder for both card layouts.
     */
    private LayoutInflater inflater;

    /**
     * Null entries mark the ad slot, and getItemViewType decides the card type from nullness
     * alone.
     */
    private ArrayList<Post> posts = new ArrayList<>();

    /**
     * Keyed by adapter position: false once a cover load starts and true when Glide delivers it.
     * The click handler reads it to decide whether to snapshot the cover, and entries are never
     * removed, so positions reused after a reload keep old values until they are rebound.
     */
    private Map<Integer, Boolean> imageCachedByPosition = new HashMap<>();
    /**
     * Must be a BaseActivity, because bindAdCard casts it to one.
     */
    private Context context;
    /**
     * The no-arg Handler binds to the looper of the thread that builds the adapter, and it runs
     * waitForPostsRunnable there.
     */
    private Handler handler;

    public TipListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = new Handler();
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        Post post = posts.get(position);
        if (post == null) {
            return 2;
        } else {
            return 1;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            bindPostCard(viewHolder, position);
        } else {
            bindAdCard(viewHolder, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only types 1 and 2 are produced by getItemViewType, so the null return is never reached
        // by this adapter's own types.
        switch (viewType) {
            case 1:

                return new TipCardViewHolder(inflater.inflate(R.layout.tips_item_post_index_card, parent, false));
            case 2:

                return new AdCardViewHolder(inflater.inflate(R.layout.tips_item_post_ad_card, parent, false));
        }
        return null;
    }


    private void bindAdCard(RecyclerView.ViewHolder viewHolder, int position) {
        AdCardViewHolder holder = (AdCardViewHolder) viewHolder;
        // The ad manager reports whether it filled the card, and a false result collapses the
        // container with GONE so an empty ad slot takes no space in the list.
        boolean isShowAd = AdManager.getInstance().getFirstAd().show((BaseActivity) context, holder.adCardLayout, new AdContent() {

        });
        if (isShowAd) {
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.GONE);
        }
    }

    /**
     * reload Posts
     */
    public void reloadPosts() {
        // Rebuilds from scratch, so any earlier ad slot is dropped before a new one is inserted.
        posts.clear();
        Logger.logLong("getLastShowCount = " + TipsManager.getInstance().getLastShowCount());
        // Reads posts at indexes 0 through count-1, so getLastShowCount must not exceed
        // getPostList().size() or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < TipsManager.getInstance().getLastShowCount(); i++) {

            // The null goes in just before the last copied post. With a count of 3 the list is p0,
            // p1, null, p2, and after reversing it is p2, null, p1, p0, so the ad lands at
            // position 1. With a count of 1 the result is p0, null.
            if (TipsManager.getInstance().getLastShowCount() - i == 1) {
                posts.add(null);
            }

            posts.add(TipsManager.getInstance().getPostList().get(i));
        }

        Collections.reverse(posts);

        // With nothing to show, polling starts and waitForPostsRunnable reloads once TipsManager
        // has posts.
        if (posts.size() == 0) {
            handler.postDelayed(waitForPostsRunnable, 500);
        }

        // An empty list still gets the ad slot, so the list shows a single ad card while waiting.
        if(posts.size()<1){
            posts.add(null);
        }


        Logger.logLong("postList.size() = " + posts.size());
        notifyDataSetChanged();
    }

    /**
     * 获取列表内容对象ID
     */
    public List<Integer> getPostIdsUpTo(int maxPosition) {

        List<Integer> nListIds = new ArrayList<>();

        // Clamps to the last index: maxPosition 10 with 4 entries gives 3. For an empty list it
        // gives -1, and a negative maxPosition also skips the loop, so both return an empty list.
        int needPosition = maxPosition;

        if (needPosition >= posts.size()) {
            needPosition = posts.size() - 1;
        }

        for (int i = 0; i <= needPosition; i++) {

            // Skips the ad slot, so the result can hold fewer ids than positions.
            if (posts.get(i) != null) {
                nListIds.add(posts.get(i).id);
            }

        }

        return nListIds;
    }

    /**
     * Opens the detail page for the given post.
     */
    public static void openPostDetail(Context context, Post post, String cacheImageUrl) {


        // A null post has nothing to open, which covers a call made for the ad slot.
        if (post == null) {
            return;
        }

        // On the first open, the shown count grows by one load batch, but only while the post list
        // still holds more posts than are shown.
        if (TipsManager.getInstance().isFirstOpenTips() && TipsManager.getInstance().getLastShowCount() < TipsManager.getInstance().getPostList().size()) {
            TipsManager.getInstance().setFirstOpenTips(false);
            TipsManager.getInstance().setLastShowCount(context, TipsManager.getInstance().getLastShowCount() + TipsManager.getInstance().getOnceLoadCount());
        }

        // The position sent to the detail screens is an index into this reversed list, not into
        // the adapter's list, which also contains the ad slot.
        List<Post> postList = TipsManager.getInstance().getReversedPosts();

        if (postList == null || postList.size() == 0) {
            return;
        }

        // Stays 0 when the post's id is not found, so the detail screen then opens at the first
        // post.
        int newPosition = 0;

        for (int i = 0; i < postList.size(); i++) {
            if (postList.get(i).id == post.id) {
                newPosition = i;
                break;
            }
        }

        // A post with a "content" key opens TipDetailLocalActivity if DetailLocalChecker finds the
        // detail HTML, and TipDetailAssetsLocalActivity if it does not. Any other post opens
        // TipDetailActivity. The tracker codes 101, 102 and 103 record which route was taken.
        if (hasContentField(post.rawJson) && DetailLocalChecker.hasDetailHtml(context)) {

            Logger.logLong("TO TipDetailLocalActivity");
            TipsTracker.trackJumpDetail(context, 101);

            Intent intent = new Intent(context, TipDetailLocalActivity.class);
            intent.putExtra("extra_post_position", newPosition);
            intent.putExtra("extra_cache_image_url", cacheImageUrl);

            context.startActivity(intent);
        } else if (hasContentField(post.rawJson)) {

            Logger.logLong("TO TipDetailAssetsLocalActivity");
            TipsTracker.trackJumpDetail(context, 102);

            Intent intent = new Intent(context, TipDetailAssetsLocalActivity.class);
            intent.putExtra("extra_post_position", newPosition);
            intent.putExtra("extra_cache_image_url", cacheImageUrl);
            context.startActivity(intent);
        } else {

            Logger.logLong("TO TipDetailActivity");
            TipsTracker.trackJumpDetail(context, 103);

            Intent intent = new Intent(context, TipDetailActivity.class);
            intent.putExtra("extra_post_position", newPosition);
            intent.putExtra("extra_cache_image_url", cacheImageUrl);
            context.startActivity(intent);
        }

    }

    /**
     * bind the post card view
     */
    private void bindPostCard(RecyclerView.ViewHolder viewHolder, int position) {

        // Non-null, since only type 1 positions reach this method.
        final Post post = posts.get(position);

        final TipCardViewHolder holder = (TipCardViewHolder) viewHolder;

        if (TipsManager.getInstance().isDebug()) {
            // Fills the stats overlay, whose views the holder looks up only in debug mode.
            holder.bindGaReport(post.rawJson);
        }

        String finalUrl = "";

        // URL priority runs from videoImageUrl to imageUrl to imageLargeUrl. imageLargeUrl wins
        // when the screen is wider than 720 px or nothing else is set. At 1080 px with all three
        // set it is chosen, and at 720 px with imageUrl set, imageUrl is kept.
        if (!TextUtils.isEmpty(post.videoImageUrl)) {
            finalUrl = post.videoImageUrl;
            // The play icon appears only for a post with a video image, and only when TipsManager
            // enables it.
            if (TipsManager.getInstance().isShowVideoIcon()) {
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoPlayIcon.setVisibility(View.GONE);
            }
        } else {
            holder.videoPlayIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(post.imageUrl)) {
            finalUrl = post.imageUrl;
        }

        if (!TextUtils.isEmpty(post.imageLargeUrl)) {

            //加载原图
            if (context.getResources().getDisplayMetrics().widthPixels > 720 || TextUtils.isEmpty(finalUrl)) {
                finalUrl = post.imageLargeUrl;
            }
        }

        // A final copy so the click listener can rebuild the same cache file name.
        final String coverUrl = finalUrl;

        // 加载图片
        if (!TextUtils.isEmpty(finalUrl)) {
            holder.noPicView1.setVisibility(View.GONE);

            holder.noPicView2.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.VISIBLE);
            // Reset before loading, so a recycled holder does not keep a true value from an
            // earlier image at this position.
            imageCachedByPosition.put(position, false);
            DrawableTypeRequest<String> stringGenericRequestBuilder = Glide.with(context).load(finalUrl);
            // SOURCE keeps the downloaded original on disk instead of the resized result.
            stringGenericRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            stringGenericRequestBuilder.placeholder(R.drawable.tips_default_image);
            stringGenericRequestBuilder.crossFade();
            stringGenericRequestBuilder.into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.coverImage) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    // Runs only after Glide has set the drawable, so the click handler can
                    // snapshot a real image and not the placeholder.
                    imageCachedByPosition.put(position, true);
                }
            });
        } else {
            holder.noPicView1.setVisibility(View.VISIBLE);
            holder.noPicView2.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.GONE);
        }
        // Assumes excerpt and title are non-null, since trim on null throws NullPointerException.
        holder.excerptText.setText(post.excerpt.trim());
        holder.titleText.setText(post.title.trim());
        // Binding sets the state without animation, and a click below animates the change.
        holder.likeButton.setLikeState(post.liked == 1, false);

        holder.likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the local flag at once and sends code 2 for unlike and 1 for like. The
                // local state does not wait for the async call to finish.
                if (post.liked == 1) {
                    post.liked = 0;
                    TipsApi.submitPriseAsync(context, post.id, 2);

                } else {
                    post.liked = 1;
                    TipsApi.submitPriseAsync(context, post.id, 1);
                }

                holder.likeButton.setLikeState(post.liked == 1, true);

            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The null check avoids unboxing a missing entry for a position whose load never
                // started.
                if (imageCachedByPosition.get(position) != null && imageCachedByPosition.get(position)) {
                    Logger.logLong("can cache");
                    // Captures the cover as currently drawn, saves it under a name derived from
                    // coverUrl and passes that name to the detail screen. The drawing cache is
                    // turned off again afterwards.
                    holder.coverImage.setDrawingCacheEnabled(true);
                    holder.coverImage.buildDrawingCache(true);
                    Bitmap bitmap = holder.coverImage.getDrawingCache();

                    String cacheImageUrl = ImageUtils.getFileName(coverUrl);

                    if (bitmap != null) {
                        ImageUtils.saveBitmap(context, bitmap, cacheImageUrl);
                    }
                    holder.coverImage.setDrawingCacheEnabled(false);

                    openPostDetail(context, post, cacheImageUrl);
                } else {
                    // An empty name tells openPostDetail that no cached cover exists.
                    openPostDetail(context, post, "");
                }

                TipsTracker.trackListClick(context, post.id);
            }
        });
    }

    /**
     * Returns true only when rawJson parses as a JSON object that has a "content" key. Null, empty
     * or malformed input gives false, and a parse error is only logged.
     */
    private static boolean hasContentField(String rawJson) {

        boolean isHasContent = false;

        if (TextUtils.isEmpty(rawJson)) {
            return isHasContent;
        }

        try {
            JSONObject postJson = new JSONObject(rawJson);
            isHasContent = postJson.has("content");
        } catch (JSONException e) {
            Logger.logLong("JSONException = " + e.toString());
            e.printStackTrace();
        }

        return isHasContent;
    }

    class TipCardViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView coverImage;
        ImageView videoPlayIcon;
        TextView excerptText;
        TextView titleText;
        LikeButton likeButton;
        View noPicView1;
        View noPicView2;

        View gaDataLayout;
        TextView gaData1;
        TextView gaData2;
        TextView gaData3;
        TextView gaData4;
        TextView gaData5;
        TextView gaData6;
        TextView gaData7;
        TextView gaData8;

        public TipCardViewHolder(View itemView) {

            super(itemView);
            rootView = itemView;
            coverImage = itemView.findViewById(ViewIds.cover_image);
            videoPlayIcon = itemView.findViewById(ViewIds.cover_video_play_iv);
            excerptText = itemView.findViewById(ViewIds.excerpt);
            titleText = itemView.findViewById(ViewIds.title);
            likeButton = itemView.findViewById(ViewIds.prise_lbt);
            noPicView1 = itemView.findViewById(ViewIds.post_card_no_pic_view1);
            noPicView2 = itemView.findViewById(ViewIds.post_card_no_pic_view2);

            // The stats views are looked up only in debug mode and stay null otherwise, and
            // bindGaReport is called only under the same debug check.
            if (TipsManager.getInstance().isDebug()) {
                gaDataLayout = itemView.findViewById(ViewIds.debug_ga_data_layout);
                gaData1 = itemView.findViewById(ViewIds.ga_data_1);
                gaData2 = itemView.findViewById(ViewIds.ga_data_2);
                gaData3 = itemView.findViewById(ViewIds.ga_data_3);
                gaData4 = itemView.findViewById(ViewIds.ga_data_4);
                gaData5 = itemView.findViewById(ViewIds.ga_data_5);
                gaData6 = itemView.findViewById(ViewIds.ga_data_6);
                gaData7 = itemView.findViewById(ViewIds.ga_data_7);
                gaData8 = itemView.findViewById(ViewIds.ga_data_8);
            }
        }

        /**
         * Shows the post's "gareport" stats with labels when that object exists and hides the
         * overlay when it does not. Each field is written only if its key is present, and any
         * exception, including a parse failure, is logged and ignored.
         */
        public void bindGaReport(String rawJson) {

            try {

                JSONObject postJson = new JSONObject(rawJson);

                JSONObject gaReportJson = postJson.optJSONObject("gareport");
                if (gaReportJson != null) {

                    gaDataLayout.setVisibility(View.VISIBLE);
                    // gaReport
                    //列表页点击次数
                    if (gaReportJson.has("listclicknum") && gaData1 != null) {
                        gaData1.setText("列表页点击次数：" + gaReportJson.optString("listclicknum"));
                    }

                    //点击率
                    if (gaReportJson.has("clickpercent") && gaData1 != null) {
                        gaData2.setText("列表页点击率：" + gaReportJson.optString("clickpercent"));
                    }

                    //分享数量
                    if (gaReportJson.has("sharecount") && gaData1 != null) {
                        gaData3.setText("分享数量：" + gaReportJson.optString("sharecount"));
                    }

                    //点赞数量
                    if (gaReportJson.has("prisecount") && gaData1 != null) {
                        gaData4.setText("点赞数量：" + gaReportJson.optString("prisecount"));
                    }

                    //平均停留时长
                    if (gaReportJson.has("delaytime") && gaData1 != null) {
                        gaData5.setText("平均停留时长：" + gaReportJson.optString("delaytime"));
                    }

                    //视频播放次数
                    if (gaReportJson.has("playnum") && gaData1 != null) {
                        gaData6.setText("视频播放次数：" + gaReportJson.optString("playnum"));
                    }

                    //视频播放完成次数
                    if (gaReportJson.has("finishnum") && gaData1 != null) {
                        gaData7.setText("视频播放完成次数：" + gaReportJson.optString("finishnum"));
                    }

                    //视频播放完成率
                    if (gaReportJson.has("finishpercent") && gaData1 != null) {
                        gaData8.setText("视频播放完成率：" + gaReportJson.optString("finishpercent"));
                    }

                } else {
                    gaDataLayout.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Logger.logLong("Exception = " + e.toString());
            }


        }
    }

    class AdCardViewHolder extends RecyclerView.ViewHolder {
        CardView adCardLayout;
        ViewGroup container;

        public AdCardViewHolder(View itemView) {
            super(itemView);
            // The item root is the container, so hiding it collapses the whole ad row.
            container = (ViewGroup) itemView;
            adCardLayout = itemView.findViewById(ViewIds.item_post_ad_card_layout);
        }
    }

    /**
     * Polls until TipsManager has posts, then marks the first open as done and advances the shown
     * count by one load batch. For example, 0 plus a batch of 10 passes 10 to setLastShowCount
     * before reloadPosts rebuilds the list.
     */
    private Runnable waitForPostsRunnable = new Runnable() {

        @Override
        public void run() {

            if (TipsManager.getInstance().getPostList().size() > 0) {
                handler.removeCallbacks(this);
                TipsManager.getInstance().setFirstOpenTips(false);
                TipsManager.getInstance().setLastShowCount(context, TipsManager.getInstance().getLastShowCount() + TipsManager.getInstance().getOnceLoadCount());
                reloadPosts();
            } else {
                // Keeps rescheduling every 500 ms for as long as the list stays empty, and stops
                // only when posts appear or cancelWaiting is called.
                handler.postDelayed(this, 500);
            }
        }
    };

    public void cancelWaiting() {
        // Removes any pending poll, so no further reload is triggered.
        handler.removeCallbacks(waitForPostsRunnable);
    }

}
