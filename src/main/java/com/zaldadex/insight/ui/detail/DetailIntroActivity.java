/*
 * Shows a tutorial over an article pager: one of two hint panels, chosen by the type extra, loops
 * animated gestures while the pager beneath acts them out. All timing runs through one Handler
 * whose messages form loops; each animation's end listener posts the next message after a delay,
 * so the blink, slide and pulse hints repeat until their messages are removed. onCreate must read
 * the intent before building views, because the adapter needs the article list and the type picks
 * the panel. Leaving through either got button clears every pending message first.
 */
package com.zaldadex.insight.ui.detail;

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

import adapter.ArticlePagerAdapter;

import transformer.ArticlePageTransformer;

import analytics.Analytics;

import com.zaldadex.insight.model.Article;
import com.zaldadex.insight.ui.view.MyViewPager;

import java.util.ArrayList;

import resource.IdRes;
import resource.LayoutRes;

import base.BaseActivity;

public class DetailIntroActivity extends BaseActivity {
    private ArticlePagerAdapter adapter;
    private MyViewPager viewPager;
    private View firstPanel;
    private View dotFirst;
    private ImageView firstIcon;
    private View dotSecond;
    private ImageView secondIcon;
    /**
     * Articles passed in by the launching screen; they feed the pager and decide whether the first
     * intro toggles auto play.
     */
    private ArrayList<Article> articles;
    /**
     * Intro variant: 1 shows the second panel with slide hints, and any other value shows the
     * first panel with blink hints.
     */
    private int type;
    /** Set once the user leaves the first panel; blink animations still running then do nothing when they end. */
    private boolean blinkStopped;

    /**
     * Launches the intro with the articles as a Serializable extra, so Article and everything it
     * holds must stay serializable. readIntent reads back the same "articles" and "type" keys.
     */
    public static void start(Activity activity, ArrayList<Article> articles, int type) {
        Intent intent = new Intent(activity, DetailIntroActivity.class);
        intent.putExtra("articles", articles);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Shows only the first panel with both dots dimmed, and after 800 ms starts the blink loop
     * that alternates MSG_BLINK_FIRST and MSG_BLINK_SECOND.
     */
    private void showFirstIntro() {
        firstPanel.setVisibility(View.VISIBLE);
        nextPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
        dotFirst.setAlpha(0.3f);
        dotSecond.setAlpha(0.3f);
        handler.sendEmptyMessageDelayed(MSG_BLINK_FIRST, 800);
    }

    /**
     * Shows only the second panel with both dots dimmed, and after 800 ms starts the slide loop
     * that alternates MSG_SLIDE_FORWARD and MSG_SLIDE_BACKWARD.
     */
    private void showSecondIntro() {
        firstPanel.setVisibility(View.GONE);
        nextPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.VISIBLE);
        leftDot.setAlpha(0.3f);
        rightDot.setAlpha(0.3f);
        handler.sendEmptyMessageDelayed(MSG_SLIDE_FORWARD, 800);
    }

    /**
     * Type defaults to 0 when the extra is absent, which selects the first intro.
     */
    public void readIntent() {
        Intent intent = getIntent();
        articles = (ArrayList<Article>) intent.getSerializableExtra("articles");
        type = intent.getIntExtra("type", 0);
    }

    /**
     * Needs articles from readIntent before the adapter is built. It ends by starting the intro
     * that type selects, so every panel, dot, icon and badge field must be found before then,
     * because the handler reads them.
     */
    public void initViews() {
        viewPager = (MyViewPager) findViewById(IdRes.view_pager);
        viewPager.setSnap_duration(500);
        adapter = new ArticlePagerAdapter(this, articles, viewPager);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so the pager can move
        // during the hints without rebuilding its neighbours.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new ArticlePageTransformer());
        viewPager.setCurrentItem(0);

        firstPanel = findViewById(IdRes.first_panel);
        // An empty listener still makes the panel clickable, so taps on it are consumed there
        // rather than reaching views behind it.
        firstPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dotFirst = findViewById(IdRes.dot_first);
        firstIcon = (ImageView) findViewById(IdRes.icon_first);
        View handRaw = findViewById(IdRes.hand_raw);
        // Draws this view in a software layer rather than a hardware-accelerated one.
        handRaw.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dotSecond = findViewById(IdRes.dot_second);
        secondIcon = (ImageView) findViewById(IdRes.icon_second);
        View next = findViewById(IdRes.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(DetailIntroActivity.this, screenName, "click_next");
                // Stops the blink loop and auto play before switching panels, so no blink step or
                // automatic page change runs under the next panel.
                handler.removeMessages(MSG_BLINK_FIRST);
                handler.removeMessages(MSG_BLINK_SECOND);
                blinkStopped = true;
                adapter.setAutoPlay(false);
                // Slides the first panel left by its own width while the next panel slides in from
                // the right. Both take the same 300 ms, so the two move as one.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                        Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0F,
                        Animation.RELATIVE_TO_SELF, 0f);
                final int duration = 300;
                animation.setDuration(duration);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the first panel only after its slide ends, then starts the badge
                        // pulse loop 300 ms later.
                        firstPanel.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(MSG_PULSE_SHOW, duration);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                firstPanel.startAnimation(animation);
                // Made visible before its slide starts, so the incoming panel is drawn for the
                // whole animation.
                nextPanel.setVisibility(View.VISIBLE);
                TranslateAnimation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1F,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0F,
                        Animation.RELATIVE_TO_SELF, 0f);
                animation1.setDuration(duration);
                nextPanel.startAnimation(animation1);
            }
        });

        secondPanel = findViewById(IdRes.second_panel);
        secondPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View got = findViewById(IdRes.btn_got);
        got.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(DetailIntroActivity.this, screenName, "click_got");
                // finishWithResult below clears the pending handler messages before finishing.
                finishWithResult(0);
            }
        });
        leftDot = findViewById(IdRes.dot_left);
        leftIcon = (ImageView) findViewById(IdRes.icon_left);
        rightDot = findViewById(IdRes.dot_right);
        rightIcon = (ImageView) findViewById(IdRes.icon_right);
        nextPanel = findViewById(IdRes.next_panel);
        nextPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        badge = (ImageView) findViewById(IdRes.badge);
        View gotPanel = findViewById(IdRes.btn_got_next);
        gotPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(DetailIntroActivity.this, screenName, "click_got_longclick");
                finishWithResult(0);
            }
        });

        if (type == 1) {
            showSecondIntro();
        } else {
            showFirstIntro();
        }
    }

    /**
     * Removes every message type the handler posts, so no loop step runs on the views after the
     * activity finishes. The codes here must match those handled in handleMessage.
     */
    @Override
    public void finishWithResult(int resultCode) {
        handler.removeMessages(MSG_BLINK_FIRST);
        handler.removeMessages(MSG_BLINK_SECOND);
        handler.removeMessages(MSG_SLIDE_FORWARD);
        handler.removeMessages(MSG_SLIDE_BACKWARD);
        handler.removeMessages(MSG_PULSE_SHOW);
        handler.removeMessages(MSG_PULSE_HIDE);
        super.finishWithResult(resultCode);
    }

    @Override
    public void initScreenName() {
        screenName = "DetailIntroActivity";
    }

    /**
     * Order matters: the layout is set before views are looked up. readIntent also runs before
     * initViews, so articles and type exist when the adapter and the intro are set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_detail_intro);
        pageMode = 1;
        initData();
        initLayout();
        readIntent();
        initViews();
    }

    /**
     * Message codes for the handler loops: forward and backward form the slide loop, the two blink
     * codes form the blink loop, and show and hide form the badge pulse loop.
     */
    private final int MSG_SLIDE_FORWARD = 0;
    private final int MSG_SLIDE_BACKWARD = 1;
    private final int MSG_BLINK_FIRST = 3;
    private final int MSG_BLINK_SECOND = 4;
    private final int MSG_PULSE_SHOW = 5;
    private final int MSG_PULSE_HIDE = 6;

    /**
     * Views for the second panel's slide hint, the next panel and its badge. They are assigned in
     * initViews and read by the handler.
     */
    private View leftDot;
    private ImageView leftIcon;
    private View rightDot;
    private ImageView rightIcon;
    private View secondPanel;
    private View nextPanel;
    private ImageView badge;

    // Each message runs one hint animation and schedules its partner, so the hints loop until removed.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dot alpha marks which gesture is playing: 1 for the active dot and 0.3 for the
            // other.
            switch (msg.what) {
                case MSG_SLIDE_FORWARD:
                    leftDot.setAlpha(1f);
                    rightDot.setAlpha(0.3f);
                    // Moves the left icon left by its own width and, with one reverse repeat, back
                    // again. One run takes 1000 ms and ends where it started.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0F,
                            Animation.RELATIVE_TO_SELF, 0f);
                    animation.setRepeatCount(1);
                    animation.setRepeatMode(TranslateAnimation.REVERSE);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Advances the pager one page after the gesture while the current
                            // index is below the article count. With three articles, index 0
                            // becomes 1, and the backward step returns it 2000 ms later.
                            if (viewPager.getCurrentItem() < articles.size()) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                            handler.sendEmptyMessageDelayed(MSG_SLIDE_BACKWARD, 2000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    leftIcon.startAnimation(animation);
                    break;
                case MSG_SLIDE_BACKWARD:
                    leftDot.setAlpha(0.3f);
                    rightDot.setAlpha(1f);
                    // Mirrors the forward step: the right icon moves right and back, then the
                    // pager steps back one page unless it is already at the first.
                    TranslateAnimation animationB = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0F,
                            Animation.RELATIVE_TO_SELF, 0f);
                    animationB.setRepeatCount(1);
                    animationB.setRepeatMode(TranslateAnimation.REVERSE);
                    animationB.setDuration(500);
                    animationB.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (viewPager.getCurrentItem() > 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            }
                            handler.sendEmptyMessageDelayed(MSG_SLIDE_FORWARD, 2000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    rightIcon.startAnimation(animationB);
                    break;
                case MSG_BLINK_FIRST:
                    dotFirst.setAlpha(0.3f);
                    dotSecond.setAlpha(1f);
                    // Shrinks the icon to 80% about its centre and grows it back, 1000 ms in all.
                    ScaleAnimation animation1 = new ScaleAnimation(1, 0.8f, 1,
                            0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation1.setRepeatCount(1);
                    animation1.setRepeatMode(TranslateAnimation.REVERSE);
                    animation1.setDuration(500);
                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (blinkStopped) {
                                return;
                            }
                            // Auto play is switched on only when there is a first article with
                            // more than two pages; with two pages or fewer, the pager stays still.
                            if (articles.size() > 0 && articles.get(0).getPages().size() > 2) {
                                adapter.setAutoPlay(true);
                            }
                            handler.sendEmptyMessageDelayed(MSG_BLINK_SECOND, 2000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    secondIcon.startAnimation(animation1);
                    break;
                case MSG_BLINK_SECOND:
                    dotFirst.setAlpha(1f);
                    dotSecond.setAlpha(0.3f);
                    ScaleAnimation animation2 = new ScaleAnimation(1, 0.8f, 1,
                            0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setRepeatCount(1);
                    animation2.setRepeatMode(TranslateAnimation.REVERSE);
                    animation2.setDuration(500);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (blinkStopped) {
                                return;
                            }
                            // Turns auto play back off under the same condition. Auto play
                            // therefore stays on from the end of the first blink to the end of the
                            // second, about 3000 ms.
                            if (articles.size() > 0 && articles.get(0).getPages().size() > 2) {
                                adapter.setAutoPlay(false);
                            }
                            handler.sendEmptyMessageDelayed(MSG_BLINK_FIRST, 2000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    firstIcon.startAnimation(animation2);
                    break;
                case MSG_PULSE_SHOW:
                    // Shrinks the badge to 80% and, with fill after, holds it there; 2000 ms after
                    // this ends, the hide step grows it back.
                    ScaleAnimation animationP = new ScaleAnimation(1, 0.8f, 1,
                            0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animationP.setDuration(500);
                    animationP.setFillAfter(true);
                    animationP.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            handler.sendEmptyMessageDelayed(MSG_PULSE_HIDE, 2000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    badge.startAnimation(animationP);
                    break;
                case MSG_PULSE_HIDE:
                    // Scales the badge from 80% back to full size and holds it, then posts the
                    // show step after 2000 ms. The pulse repeats until finishWithResult removes
                    // its messages.
                    ScaleAnimation animationP1 = new ScaleAnimation(0.8f, 1, 0.8f,
                            1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animationP1.setDuration(500);
                    animationP1.setFillAfter(true);
                    animationP1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            handler.sendEmptyMessageDelayed(MSG_PULSE_SHOW, 2000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    badge.startAnimation(animationP1);
                    break;
            }
        }
    };
}
