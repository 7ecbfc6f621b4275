/*
 * Feeds a RecyclerView of home-screen cover cards. Each row is a map: its "type" entry picks the
 * card kind (article, spacer, add-note or view-more), and on article rows its "position" entry
 * indexes into the articles list. Every holder wraps the same root layout, and each bind clears
 * that container and inflates a new card for the row, so card views are rebuilt on every bind.
 * Sizes are scaled by screen density times an integer resource divided by 360. Each card builder
 * catches exceptions and returns null, and a null card leaves the row empty.
 */
package app.discover;

import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.EventTracker;
import app.calendar.pager.HomeAdapter;
import app.feedback.util.AdConfig;
import app.feedback.util.BitmapUtils;
import app.feedback.util.FeedbackSender;
import app.feedback.util.InsightUtil;
import app.feedback.util.ScreenUtils;
import app.lp.insight.model.Article;
import app.lp.insight.model.Page;
import app.insight.ui.detail.ArticleDetailActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.EntryActivity;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

public class HomeCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TabActivity activity;
    /**
     * Row descriptors. Values are cast from Object to int, so a missing or non-Integer "type" (or
     * "position" on type-0 rows) throws while binding.
     */
    private ArrayList<HashMap<String, Object>> items;
    private ArrayList<Article> articles;
    /**
     * Display density, used to turn dp sizes into pixels.
     */
    private float density;

    /**
     * Supplies the selected date in milliseconds, which the add-note card passes on to the entry
     * screen.
     */
    private HomeAdapter dateSource;

    /**
     * Size factor for the cards: a resource value of 360 gives 1.0, and 400 gives about 1.11, so
     * every size derived from it grows in proportion.
     */
    private float scale;

    public HomeCoverAdapter(TabActivity activity, ArrayList<HashMap<String, Object>> items, ArrayList<Article> articles, HomeAdapter dateSource) {
        this.activity = activity;
        this.items = items;
        this.articles = articles;
        density = activity.getResources().getDisplayMetrics().density;
        scale = activity.getResources().getInteger(R.integer.insight_integer_1) / 360f;
        this.dateSource = dateSource;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (int) (items.get(position).get("type"));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder vh, int position) {
        final CoverViewHolder holder = (CoverViewHolder)vh;
        LinearLayout parentLayout = holder.getParentLayout();
        if (parentLayout != null) {
            // Holders are recycled, so the previous row's card must be removed first, or the old
            // card would stay next to the new one.
            parentLayout.removeAllViews();
            View view = null;
            // A type outside 0 to 3 matches no case and leaves the container empty.
            switch (getItemViewType(position)) {
                case 0:
                    view = createArticleView((int) (items.get(position).get("position")));
                    if (view != null) {
                        parentLayout.addView(view);
                    }
                    break;
                case 1:
                    view = createSpaceView();
                    if (view != null) {
                        parentLayout.addView(view);
                    }
                    break;
                case 2:
                    view = createAddView();
                    if (view != null) {
                        parentLayout.addView(view);
                    }
                    break;
                case 3:
                    view = createViewMoreView();
                    if (view != null) {
                        parentLayout.addView(view);
                    }
                    break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout's own layout_ attributes are not applied
        // against the RecyclerView.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.insight_adapter_root, null);

        return new CoverViewHolder(itemView);
    }

    private static class CoverViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        CoverViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }

    private View createArticleView(final int index) {
        try {
            // An index out of range, or an article with no cover and no pages, throws here; the
            // outer catch then returns null and the row stays empty.
            final Article article = articles.get(index);
            Page cover = article.getCover();
            // Falls back to the first page when the article has no separate cover.
            if (cover == null) {
                cover = article.getPages().get(0);
            }

            View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_home_cover, null);

            RelativeLayout rlBg = view.findViewById(R.id.rl_bg);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // For example, density 2 and scale 1 give a 10-pixel corner radius.
            gradientDrawable.setCornerRadius(5 * density * scale);
            // The label holds the card colour. A string that Color.parseColor rejects throws,
            // which the outer catch turns into a null card.
            gradientDrawable.setColor(Color.parseColor(cover.getLabel()));
            rlBg.setBackground(gradientDrawable);

            TextView tvId = view.findViewById(R.id.tv_id);
            if (AdConfig.getInstance().isShowArticleId(activity)) {
                tvId.setVisibility(View.VISIBLE);
                tvId.setText(String.valueOf(article.getId()));
            } else {
                tvId.setVisibility(View.GONE);
            }
            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(cover.getHeading().getValue());
            tvTitle.setTextColor(Color.parseColor(cover.getHeading().getColor()));

            ImageView ivImg = view.findViewById(R.id.iv_img);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivImg.getLayoutParams();

            // The image file is named by the cover's text. It is looked up first directly in the
            // insight directory for the cover id, then in that directory's images subfolder.
            String path = InsightUtil.getInsightDir(activity, cover.getId()).getAbsolutePath();
            File file = new File(path + "/" + cover.getText());
            if (!file.exists()) {
                file = new File(path + "/" + "images" + "/" + cover.getText());
            }
            if (!file.isDirectory() && file.exists()) {
                try {
                    Bitmap bitmap;
                    // The file is decoded through a ZoeInputStream wrapped around the plain
                    // stream, and try-with-resources closes both. If decoding yields no bitmap,
                    // reading its size below throws, and the inner catch leaves the card without
                    // an image.
                    try (FileInputStream fis = new FileInputStream(file);
                         java.io.InputStream in = new com.zj.lib.zoe.ZoeInputStream(fis)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    // Width limit: 104 dp times scale, converted to pixels by ScreenUtils.
                    int pxMax = ScreenUtils.dpToPx(activity, 104 * scale);
                    // Height-to-width ratio; a 100-wide, 200-high bitmap gives 2.0.
                    float r = bitmap.getHeight() * 1F / bitmap.getWidth();
                    // The cover's offset chooses margins, size and alignment for the image inside
                    // the card.
                    switch (cover.getOffset()) {
                        case 0:
                            ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                        case 1:
                            layoutParams.setMargins(0, (int) (15 * density * scale), 0, 0);
                            ivImg.setScaleType(ImageView.ScaleType.FIT_START);
                            break;
                        case 2:
                            layoutParams.setMargins(0, 0, 0, 0);
                            layoutParams.width = pxMax;
                            // The height follows the aspect ratio but is capped at 70 dp times
                            // scale. With pxMax 312, density 3 and scale 1, r 0.5 gives 156, while
                            // r 1 would give 312 and is capped to 210.
                            layoutParams.height = Math.min((int) (pxMax * r), (int) (70 * density * scale));
                            // Passing 0 clears the ABOVE anchor, so in this layout the image is no
                            // longer pinned above another view.
                            layoutParams.addRule(RelativeLayout.ABOVE, 0);
                            ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                        case 3:
                            layoutParams.setMargins(0, (int)(15 * density * scale), 0, 0);
                            ivImg.setScaleType(ImageView.ScaleType.FIT_END);
                            break;
                        // Any offset not listed falls through to case 4, a square of pxMax on each
                        // side.
                        default:
                        case 4:
                            layoutParams.width = pxMax;
                            layoutParams.height = pxMax;
                            ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                        case 5:
                            ivImg.setScaleType(ImageView.ScaleType.FIT_START);
                            break;
                        case 6:
                            ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                        case 7:
                            ivImg.setScaleType(ImageView.ScaleType.FIT_END);
                            break;
                    }
                    ivImg.setLayoutParams(layoutParams);
                    ivImg.setImageBitmap(BitmapUtils.roundCorners(bitmap, 5 * density * scale));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
            // Reported each time the card is built, which means on every bind of the row.
            FeedbackSender.reportStatus(activity, "insight_show", article.getId() + "_home");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedbackSender.reportStatus(activity, "insight_click", article.getId() + "_home");
                    // The whole list and the tapped index are passed, so the detail screen opens
                    // at this article within the full list.
                    ArticleDetailActivity.start(activity, articles, index, 0, "home");
                }
            });
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private View createViewMoreView() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_home_cover_more, null);

            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(activity.getString(R.string.kick_view_more).toUpperCase());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.logSelectContent(activity, "HomeCoverAdapter", "点击-ViewMore");
                    // Switches the host activity to tab index 4.
                    activity.selectTab(4);
                }
            });
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private View createSpaceView() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_home_cover_space, null);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private View createAddView() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_home_cover_add, null);
            RelativeLayout rlBg = view.findViewById(R.id.rl_bg);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(5 * density * scale);
            gradientDrawable.setColor(Color.parseColor("#FFEBF0"));
            rlBg.setBackground(gradientDrawable);
            FloatingActionButton fabAdd = view.findViewById(R.id.fab_add);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(activity.getString(R.string.add_note).toUpperCase());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.logSelectContent(activity, "HomeCoverAdapter", "点击-AddNote");
                    Intent intent = new Intent(activity, EntryActivity.class);
                    // The selected date travels as the "date" extra, and request code 2 lets the
                    // activity recognise the result when it returns.
                    intent.putExtra("date", dateSource.getSelectedMillis());
                    activity.startActivityForResult(intent, 2);
                }
            });
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
