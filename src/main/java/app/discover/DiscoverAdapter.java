/*
 * Feeds a RecyclerView list of article cover cards and spacer rows. Each row is a map whose "type"
 * entry chooses the row kind, 0 for an article or 1 for a spacer. For article rows, a "position"
 * entry indexes the separate articles list. Every row kind uses the same holder, which wraps one
 * LinearLayout; binding empties it and inflates a brand-new child view, so child views are never
 * reused between binds. Article cards get a parsed background colour, a title, an optional id and
 * a decoded, rounded image placed by the cover offset. Showing and clicking a card are reported,
 * and a click opens ArticleDetailActivity.
 */
package app.discover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lp.insight.model.Article;
import app.lp.insight.model.Page;
import app.insight.ui.detail.ArticleDetailActivity;

import app.feedback.util.AdConfig;
import app.feedback.util.BitmapUtils;
import app.feedback.util.FeedbackSender;
import app.feedback.util.InsightUtil;
import app.feedback.util.ScreenUtils;

import com.zj.lib.zoe.ZoeInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Each map needs an Integer under "type", and article rows also need one under "position". A
     * missing entry fails when it is unboxed to int.
     */
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Converts scaled dp sizes to pixels, as in 5 * density * scale for the corner radius.
     */
    private float density;  // 屏幕密度
    private ArrayList<Article> articles;
    /**
     * If the integer resource is 360, scale is 1.0. If it is 400, scale is about 1.11, and the 121
     * dp image grows to about 134 dp.
     */
    private float scale;

    // CONSTRUCTOR
    public DiscoverAdapter(Activity activity,
                           ArrayList<HashMap<String, Object>> items,
                           ArrayList<Article> articles) {

        this.activity = activity;
        this.items = items;
        this.articles = articles;

        // 取得屏幕密度
        density = activity.getResources().getDisplayMetrics().density;


        // The float cast avoids integer division; without it, 320 / 360 would give 0.
        scale = ((float) activity.getResources().getInteger(R.integer.insight_integer_1)) / 360.0f;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        HashMap<String, Object> data = items.get(position);
        return (int) data.get("type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, because onCreateViewHolder creates only ParentHolder.
        LinearLayout parent = ((ParentHolder) holder).getParentLayout();
        if (parent == null) {
            return;
        }
        // A recycled holder still holds the child from its previous row, so it is removed before
        // the new one is added.
        parent.removeAllViews();

        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case 0 :
                // This is an index into articles, not the adapter position. For rows [article 0,
                // spacer, article 1], adapter position 2 maps to article index 1.
                int articlePos = (int) items.get(position).get("position");
                view = createArticleView(articlePos);
                // A failed build leaves the row empty instead of crashing the list. Types other
                // than 0 and 1 also leave it empty.
                if (view == null) {
                    break;
                }

                parent.addView(view);
                break;

            case 1:
                view = createSpaceView();
                if (view == null) {
                    break;
                }

                parent.addView(view);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row inflates the same root layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.insight_adapter_root, null);
        return new ParentHolder(view);
    }

    private static class ParentHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        ParentHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }

    /**
     * Catches both Exception and Error and returns null for any failure, such as a bad index or an
     * unparsable colour.
     */
    private View createArticleView(final int position) {
        try {
            final Article article = articles.get(position);
            Page cover = article.getCover();

            // A missing cover falls back to the first page; an empty page list throws and ends in
            // the null return.
            if (cover == null) {
                cover = article.getPages().get(0);
            }

            View v = LayoutInflater.from(activity).inflate(R.layout.layout_item_dis_cover, null);

            // 背景色
            RelativeLayout rlBg = v.findViewById(R.id.rl_bg);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(5 * density * scale);
            // The cover label must be a colour string Color.parseColor accepts, such as "#FF8800".
            // Any other string throws and the card is dropped.
            gd.setColor(Color.parseColor(cover.getLabel()));
            rlBg.setBackground(gd);

            // 文章id
            final TextView tvId = v.findViewById(R.id.tv_id);
            // The numeric id is shown only when the AdConfig switch is on.
            if (AdConfig.getInstance().isShowArticleId(activity)) {
                tvId.setVisibility(View.VISIBLE);
                tvId.setText(String.valueOf(article.getId()));
            } else {
                tvId.setVisibility(View.GONE);
            }

            // 文章标题
            TextView tvTitle = v.findViewById(R.id.tv_title);
            tvTitle.setText(cover.getHeading().getValue());
            tvTitle.setTextColor(Color.parseColor(cover.getHeading().getColor()));

            // 显示图片
            ImageView ivImg = v.findViewById(R.id.iv_img);
            RelativeLayout.LayoutParams rlImg = (RelativeLayout.LayoutParams) ivImg.getLayoutParams();

            // The image file is looked up by cover text inside the cover's insight folder, and
            // then in its images subfolder.
            String path = InsightUtil.getInsightDir(activity, cover.getId()).getAbsolutePath();
            File file = new File(path + "/" + cover.getText());
            if (!file.exists()) {
                // 不存在，则换一个地址
                file = new File(path + "/images/" + cover.getText());
            }

            // If neither path is a regular file, the card keeps its colour and title but has no
            // image.
            if (!file.isDirectory() && file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    // The inner catch keeps the card even if decoding fails; try-with-resources
                    // closes the stream either way.
                    Bitmap bitmap = BitmapFactory.decodeStream(new ZoeInputStream(fis));

                    // 图片尺寸：121dp按比例缩放
                    int size = ScreenUtils.dpToPx(activity, 121 * scale);
                    // A 100-wide, 200-tall bitmap gives a ratio of 2.0.
                    float ratio = bitmap.getHeight() * 1.0f / bitmap.getWidth();

                    // 判断位置和尺寸
                    int align = cover.getOffset();
                    switch (align) {
                        case 3:
                            // 顶部留边距，靠末尾对齐
                            rlImg.setMargins(0, (int) (21 * density * scale), 0, 0);
                            ivImg.setScaleType(ImageView.ScaleType.FIT_END);
                            break;

                        case 1:
                            // 顶部留边距，靠起始对齐
                            rlImg.setMargins(0, (int) (21 * density * scale), 0, 0);
                            ivImg.setScaleType(ImageView.ScaleType.FIT_START);
                            break;

                        case 5:
                            // 靠起始对齐
                            ivImg.setScaleType(ImageView.ScaleType.FIT_START);
                            break;

                        case 7:
                            // 靠末尾对齐
                            ivImg.setScaleType(ImageView.ScaleType.FIT_END);
                            break;

                        case 2:
                            // 居中
                            rlImg.setMargins(0, 0, 0, 0);
                            rlImg.width = size;
                            // With density 2, scale 1 and size 242 px, a ratio of 0.5 gives
                            // min(121, 180) = 121. A ratio of 1.0 gives min(242, 180) = 180.
                            rlImg.height = Math.min((int) (size * ratio), (int) (90 * density * scale));
                            // 去掉ABOVE规则
                            rlImg.addRule(RelativeLayout.ABOVE, 0);

                            ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;

                        case 0:
                        case 6:
                            //  居中
                            ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;

                        default:
                            // 居中，默认样式
                            rlImg.width = size;
                            rlImg.height = size;

                            ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                    }

                    // The params object was changed in place and is set again so the changes
                    // apply.
                    ivImg.setLayoutParams(rlImg);

                    // 设置圆角
                    ivImg.setImageBitmap(BitmapUtils.roundCorners(bitmap, 5 * density * scale));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // 上报统计信息
            FeedbackSender.reportStatus(activity, "insight_show", article.getId() + "_dis");

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the captured index into articles, not the adapter position.
                    FeedbackSender.reportStatus(activity, "insight_click", article.getId() + "_dis");
                    ArticleDetailActivity.start(activity,
                            articles,
                            position,
                            0,
                            "dis");
                }
            });

            return v;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null if the spacer layout fails to inflate.
     */
    private View createSpaceView() {
        try {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_item_dis_cover_space, null);
            return v;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
