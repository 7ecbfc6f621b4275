/*
 * Plays a looping gesture tutorial over a live article pager, on one of three overlay pages: tap
 * left and right (page one), swipe left and right (page two), and long press (page three). Each
 * loop passes handler messages back and forth. A message starts an icon animation. That
 * animation's end listener moves the pager or refreshes the current item, then posts the paired
 * message two seconds later (0↔1, 3↔4, 5↔6). onCreate reads the article list and type from the
 * intent before bindViews builds the pager and picks page one or two. The next button on page one
 * switches to page three, and finishWithTransition removes all six message kinds before closing.
 */
package app.insight.ui.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import lanbevo.getpregnant.getbaby.flo.R;
import app.feedback.util.FeedbackSender;
import app.lp.insight.model.Article;
import app.lp.insight.ui.BaseInsightActivity;
import app.lp.insight.ui.view.CubeTransformer;
import app.lp.insight.ui.view.MyViewPager;

import java.util.ArrayList;

/**
 * Gesture tutorial shown over the article pager
 */
public class DetailIntroActivity extends BaseInsightActivity{
    /**
     * Chosen start page: 1 opens the swipe tutorial (page two). Any other value, including the
     * default 0 when the extra is absent, opens the tap tutorial (page one).
     */
    private int type;
    /**
     * Articles shown in the background pager. Must be non-null, because the animation callbacks
     * call size() on it.
     */
    private ArrayList<Article> articles;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    slideLeftArea.setAlpha(1.0f);
                    slideRightArea.setAlpha(0.3f);
                    TranslateAnimation animation0 = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    // One repeat in REVERSE mode makes the icon slide out by its own width and
                    // come back, so the whole gesture lasts 2 × 500 = 1000 ms before
                    // onAnimationEnd runs.
                    animation0.setRepeatCount(1);
                    animation0.setRepeatMode(Animation.REVERSE);
                    animation0.setDuration(500);
                    animation0.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Demonstrates a left swipe by paging forward; advancing stops once
                            // the current index reaches the article count.
                            if(viewPager.getCurrentItem() < articles.size()){
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                            // Hands over to the right-swipe demo after a two second pause, so one
                            // full left-right cycle takes about 1000 + 2000 + 1000 + 2000 = 6000
                            // ms.
                            handler.sendEmptyMessageDelayed(1, 2000);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    slideLeftIcon.startAnimation(animation0);
                    break;
                case 1:
                    slideLeftArea.setAlpha(0.3f);
                    slideRightArea.setAlpha(1.0f);
                    TranslateAnimation animation1 = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    animation1.setRepeatCount(1);
                    animation1.setRepeatMode(Animation.REVERSE);
                    animation1.setDuration(500);
                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Pages back only when not already on the first item, so the loop
                            // settles at index 0 instead of going negative.
                            if(viewPager.getCurrentItem() > 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            }
                            handler.sendEmptyMessageDelayed(0, 2000);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    slideRightIcon.startAnimation(animation1);
                    break;
                // Tap-right demo: the right icon shrinks to 80% around its own centre and springs
                // back through the reverse repeat.
                case 3:
                    leftClickArea.setAlpha(0.3f);
                    rightClickArea.setAlpha(1.0f);
                    ScaleAnimation animation2 = new ScaleAnimation(1,0.8f,1,0.8f,
                            Animation.RELATIVE_TO_SELF,0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setRepeatCount(1);
                    animation2.setRepeatMode(Animation.REVERSE);
                    animation2.setDuration(500);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Refreshes only when the first article has more than two pages; the
                            // size() > 0 check keeps get(0) from running on an empty list.
                            if(articles.size() > 0
                                    && articles.get(0).getPages().size() > 2){
                                adapter.refreshCurrentItem(true);
                            }
                            // Message 4 runs the tap-left half next, which passes false to
                            // refreshCurrentItem, so the two halves alternate true and false.
                            handler.sendEmptyMessageDelayed(4, 2000);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rightClickIcon.startAnimation(animation2);
                    break;
                case 4:
                    leftClickArea.setAlpha(1.0f);
                    rightClickArea.setAlpha(0.3f);
                    ScaleAnimation animation3 = new ScaleAnimation(1,0.8f,1,0.8f,
                            Animation.RELATIVE_TO_SELF,0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation3.setRepeatCount(1);
                    animation3.setRepeatMode(Animation.REVERSE);
                    animation3.setDuration(500);
                    animation3.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(articles.size() > 0
                                    && articles.get(0).getPages().size() > 2){
                                adapter.refreshCurrentItem(false);
                            }
                            handler.sendEmptyMessageDelayed(3, 2000);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    leftClickIcon.startAnimation(animation3);
                    break;
                // The long-press demo is split across two messages. Message 5 presses the icon
                // down to 80% and holds it there through fillAfter. Message 6 releases it back to
                // full size. Each is followed by a 2000 ms hold.
                case 5:
                    ScaleAnimation animation4 = new ScaleAnimation(1,0.8f,1,0.8f,
                            Animation.RELATIVE_TO_SELF,0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation4.setDuration(500);
                    animation4.setFillAfter(true);
                    animation4.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            handler.sendEmptyMessageDelayed(6, 2000);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    longClickIcon.startAnimation(animation4);
                    break;
                // Starts from 0.8 so it continues from the scale left by message 5 without a jump.
                case 6:
                    ScaleAnimation animation5 = new ScaleAnimation(0.8f,1,0.8f,1,
                            Animation.RELATIVE_TO_SELF,0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation5.setDuration(500);
                    animation5.setFillAfter(true);
                    animation5.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            handler.sendEmptyMessageDelayed(5, 2000);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    longClickIcon.startAnimation(animation5);
                    break;
            }
        }
    };
    private MyViewPager viewPager;
    /**
     * Adapter built over the same article list; the tap demos call refreshCurrentItem on it.
     */
    private ArticlePagerAdapter2 adapter;
    /**
     *  pageOne
     */
    private View page1;
    private View leftClickArea;
    private View rightClickArea;
    private ImageView leftClickIcon;
    private ImageView rightClickIcon;
    /**
     *  pageTwo
     */
    private View page2;
    private View slideLeftArea;
    private View slideRightArea;
    private ImageView slideLeftIcon;
    private ImageView slideRightIcon;
    /**
     *  pageThree
     */
    private View page3;
    private ImageView longClickIcon;

    /**
     * Shows only the tap tutorial, dims both areas, and starts the 3↔4 loop after 800 ms with the
     * right tap.
     */
    private void showPageOne(){
        page1.setVisibility(View.VISIBLE);
        page3.setVisibility(View.GONE);
        page2.setVisibility(View.GONE);
        leftClickArea.setAlpha(0.3f);
        rightClickArea.setAlpha(0.3f);
        handler.sendEmptyMessageDelayed(3, 800);
    }
    /**
     * Stops a looping icon animation without letting it continue the loop.
     */
    private void stopClickIcon(ImageView icon){
        Animation running = icon.getAnimation();
        if(running != null){
            // The listener is detached before clearAnimation so that no end callback of the
            // cleared animation can post another 3 or 4 message.
            running.setAnimationListener(null);
        }
        icon.clearAnimation();
    }
    /**
     * Shows only the swipe tutorial, dims both areas, and starts the 0↔1 loop after 800 ms with
     * the left swipe.
     */
    private void showPageTwo(){
        page1.setVisibility(View.GONE);
        page3.setVisibility(View.GONE);
        page2.setVisibility(View.VISIBLE);
        slideLeftArea.setAlpha(0.3f);
        slideRightArea.setAlpha(0.3f);
        handler.sendEmptyMessageDelayed(0, 800);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insight_activity_detail_intro);
        // Set before applyStatusBarStyle reads it; any non-zero value selects light status bar
        // icons.
        themeMode = 1;
        applyStatusBarStyle();
        // Must follow setContentView, because it looks up root_layout in the inflated layout.
        applyStatusBarPadding();
        // readIntent must run before bindViews: the adapter is built from articles, and type picks
        // the first page.
        readIntent();
        bindViews();
    }

    /**
     * Launches the tutorial. The list travels as a Serializable extra, which works because
     * ArrayList and Article are both Serializable.
     */
    public static void start(Activity activity, ArrayList<Article> articles, int type){
        Intent intent = new Intent(activity, DetailIntroActivity.class);
        intent.putExtra("articles", articles);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public void setScreenName() {
        screenName = "DetailIntroActivity";
    }

    public void readIntent(){
        Intent intent = getIntent();
        // Unchecked cast of the serialized list; a missing extra yields null here.
        articles = (ArrayList<Article>)intent.getSerializableExtra("articles");
        type = intent.getIntExtra("type", 0);
    }

    public void bindViews(){
        viewPager = findViewById(R.id.vp_article);
        viewPager.setSnap_duration(500);
        adapter = new ArticlePagerAdapter2(this, articles, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new CubeTransformer());
        viewPager.setCurrentItem(0);

        page1 = findViewById(R.id.rl_page1);
        // An empty click listener makes the overlay clickable, so it consumes touches instead of
        // letting them reach the pager underneath. Pages two and three do the same.
        page1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        leftClickArea = findViewById(R.id.ll_click_left);
        leftClickIcon = findViewById(R.id.iv_click_left);
        View view = findViewById(R.id.iv_divider);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rightClickArea = findViewById(R.id.ll_click_right);
        rightClickIcon = findViewById(R.id.iv_click_right);
        findViewById(R.id.rl_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stats
                FeedbackSender.reportStatus(DetailIntroActivity.this, screenName, "click_next");
                // Stops the tap loop first. Both icons are detached and cleared, then any pending
                // 3 or 4 message is dropped, so nothing restarts the loop once page one is gone.
                stopClickIcon(leftClickIcon);
                stopClickIcon(rightClickIcon);
                handler.removeMessages(3);
                handler.removeMessages(4);

                // Resets the current item with false, the same value the tap-left half passes.
                adapter.refreshCurrentItem(false);

                // Page one slides left by its own width while page three slides in from the right,
                // both over 300 ms.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        page1.setVisibility(View.GONE);
                        // Once page one is hidden, the long-press loop starts 300 ms later with
                        // message 5.
                        handler.sendEmptyMessageDelayed(5, 300);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                page1.startAnimation(animation);
                // Page three is made visible before its slide-in starts, so the animation is drawn
                // from the first frame.
                page3.setVisibility(View.VISIBLE);
                TranslateAnimation animation2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation2.setDuration(300);
                page3.startAnimation(animation2);
            }
        });
        page2 = findViewById(R.id.rl_page2);
        page2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.rl_got).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stats
                FeedbackSender.reportStatus(DetailIntroActivity.this, screenName, "click_got");
                // Flag 0 finishes without a custom exit animation; the override below also clears
                // pending demo messages.
                finishWithTransition(0);
            }
        });
        slideLeftArea = findViewById(R.id.ll_slide_left);
        slideLeftIcon = findViewById(R.id.iv_slide_left);
        slideRightArea = findViewById(R.id.ll_slide_right);
        slideRightIcon = findViewById(R.id.iv_slide_right);
        page3 = findViewById(R.id.rl_page3);
        page3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        longClickIcon = findViewById(R.id.iv_long_click);
        findViewById(R.id.rl_got_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stats
                FeedbackSender.reportStatus(DetailIntroActivity.this, screenName, "click_got_longclick");
                finishWithTransition(0);
            }
        });
        if(type == 1){
            showPageTwo();
        }else{
            showPageOne();
        }
    }

    /**
     * Removes every message kind the handler uses before finishing, so no delayed step runs while
     * the activity closes. The back key in the base class and both got buttons reach this method.
     */
    @Override
    public void finishWithTransition(int flag) {
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(5);
        handler.removeMessages(6);
        super.finishWithTransition(flag);
    }
}
