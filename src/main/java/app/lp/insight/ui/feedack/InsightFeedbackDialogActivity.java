/*
 * Shows a bottom-sliding feedback dialog where the reader can tick any of five reasons an article
 * was unhelpful and type free text, then mails the result. `start` packs the article into the
 * intent. `onCreate` reads it back and wires every view. Each reason row flips one of five boolean
 * flags and restyles that row. `updateSendButton`, the send click handler and `submitFeedback` all
 * read the same five flags plus the trimmed text to decide whether sending is allowed and what to
 * send. Analytics events go out through `FeedbackSender` at each step, and the screen closes
 * itself after sending or when dismissed.
 */
package app.lp.insight.ui.feedack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.lp.insight.model.Article;
import app.lp.insight.ui.BaseInsightActivity;

import lanbevo.getpregnant.getbaby.flo.R;
import app.feedback.util.AdConfig;
import app.feedback.util.FeedbackSender;
import app.backup.FeedbackMailer;
import app.feedback.util.TypefaceHolder;

public class InsightFeedbackDialogActivity extends BaseInsightActivity {

    /**
     * Loaded from the intent before `initViews` runs; its id appears in every per-reason analytics
     * label and in the category line built by `submitFeedback`.
     */
    private Article article;

    private ScrollView scrollView;
    private View sendButton;
    private EditText feedbackInput;

    /**
     * One flag per reason row, all starting false so they match the unchecked styling set in
     * `initViews`; each is flipped only by its row's click listener.
     */
    private boolean option1Selected = false;
    private boolean option2Selected = false;
    private boolean option3Selected = false;
    private boolean option4Selected = false;
    private boolean option5Selected = false;
    /**
     * Row icon and label views are kept as fields because each row's click listener restyles them
     * on every toggle.
     */
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private ImageView icon5;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView text5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before the padding call and before `initViews` looks up
        // views; `loadArticle` runs first so `article` is set before any listener can use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insight_activity_dialog_feedback);
        applyStatusBarPadding();
        loadArticle();
        initViews();
        themeMode = 1;
        applyStatusBarStyle();
    }

    /**
     * Builds two strings and mails them. The body is the trimmed typed text plus three newlines
     * (only if non-blank), then "#insight", then each ticked reason's localized text on its own
     * line. The category is "#feedback insight_<id>:" followed by the ticked option numbers. For
     * example, with id 42 and options 1 and 3 ticked it reads "#feedback insight_42:1,3,", and
     * with only option 5 ticked it reads "#feedback insight_42:5".
     */
    private void submitFeedback() {
        StringBuilder content = new StringBuilder();

        // Trimming means input made only of spaces or newlines adds nothing to the body.
        if (!feedbackInput.getText().toString().trim().equals("")) {
            content.append(feedbackInput.getText().toString().trim());
            content.append("\n\n\n");
        }
        // The "#insight" tag is always present, so the body is never empty even when only reasons
        // are ticked.
        content.append("#insight");
        content.append("\n");

        StringBuilder category = new StringBuilder();
        category.append("#feedback");
        category.append(" ");
        category.append("insight_");
        category.append(article.getId());
        category.append(":");
        if (option1Selected) {
            category.append("1,");
            content.append(getString(R.string.insight_article_feedback_1));
            content.append("\n");
        }
        if (option2Selected) {
            category.append("2,");
            content.append(getString(R.string.insight_article_feedback_2));
            content.append("\n");
        }
        if (option3Selected) {
            category.append("3,");
            content.append(getString(R.string.insight_article_feedback_3));
            content.append("\n");
        }
        if (option4Selected) {
            category.append("4,");
            content.append(getString(R.string.insight_article_feedback_4));
            content.append("\n");
        }
        if (option5Selected) {
            category.append("5");
            content.append(getString(R.string.insight_article_feedback_5));
            content.append("\n");
        }

        // Mailing happens before the activity finishes, so this activity is still a live context
        // for the call.
        FeedbackMailer.sendFeedbackEmail(this, category.toString(), content.toString());

        // Closes the dialog immediately after handing off the mail; the activity does not wait for
        // any result.
        finishWithTransition(0);
    }

    /**
     * Only swaps the background drawable to look enabled or disabled; the button stays clickable,
     * so the send click handler has to repeat this same check.
     */
    private void updateSendButton() {
        if (option1Selected || option2Selected || option3Selected || option4Selected || option5Selected ||
                !feedbackInput.getText().toString().trim().equals("")) {
            sendButton.setBackgroundResource(R.drawable.insight_shape_btn_feedback);
        } else {
            sendButton.setBackgroundResource(R.drawable.insight_shape_btn_feedback_disable);
        }
    }

    @Override
    public void setScreenName() {
        // This name is the source label for the two close events reported in `initViews`.
        screenName = "InsightFeedbackDialogActivity";
    }

    public void loadArticle() {
        // Reads back, under the same "article" key, the `Serializable` extra stored by `start`.
        article = (Article) getIntent().getSerializableExtra("article");
    }

    /**
     * Assigns all view fields and listeners. The `sendButton` field is set near the end, but the
     * layout, text and click callbacks that use it only run after `onCreate` returns and the
     * window is laid out or touched.
     */
    public void initViews() {
        // Tapping the empty area above the sheet closes it and reports a different event label
        // than the close icon does.
        findViewById(R.id.ll_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, screenName, "click-close-space");
                finishWithTransition(0);
            }
        });
        View rlBg = findViewById(R.id.rl_bg);
        // The sheet slides in from the bottom, and its background is chosen by the dark-mode
        // setting.
        rlBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.insight_dialog_bottom_in));
        rlBg.setBackgroundResource(AdConfig.getInstance().isDarkMode(this) ?
                R.drawable.insight_shape_bg_dialog_dark : R.drawable.insight_shape_bg_dialog);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, screenName, "click-back");
                finishWithTransition(0);
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setTextColor(getResources().getColor(AdConfig.getInstance().isDarkMode(this) ?
                R.color.insight_feedback_text_on_dark : R.color.insight_feedback_text_on));

        // Each row starts in the unchecked look (empty circle, off colour, normal weight),
        // matching its flag's initial false.
        icon1 = findViewById(R.id.iv_1);
        text1 = findViewById(R.id.tv_1);
        icon1.setImageResource(R.drawable.insight_vector_circle_pink);
        text1.setTextColor(getResources().getColor(AdConfig.getInstance().isDarkMode(this) ?
                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off));
        text1.setTypeface(TypefaceHolder.getInstance().getTypeface(), Typeface.NORMAL);

        icon2 = findViewById(R.id.iv_2);
        text2 = findViewById(R.id.tv_2);
        icon2.setImageResource(R.drawable.insight_vector_circle_pink);
        text2.setTextColor(getResources().getColor(AdConfig.getInstance().isDarkMode(this) ?
                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off));
        text2.setTypeface(TypefaceHolder.getInstance().getTypeface(), Typeface.NORMAL);

        icon3 = findViewById(R.id.iv_3);
        text3 = findViewById(R.id.tv_3);
        icon3.setImageResource(R.drawable.insight_vector_circle_pink);
        text3.setTextColor(getResources().getColor(AdConfig.getInstance().isDarkMode(this) ?
                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off));
        text3.setTypeface(TypefaceHolder.getInstance().getTypeface(), Typeface.NORMAL);

        icon4 = findViewById(R.id.iv_4);
        text4 = findViewById(R.id.tv_4);
        icon4.setImageResource(R.drawable.insight_vector_circle_pink);
        text4.setTextColor(getResources().getColor(AdConfig.getInstance().isDarkMode(this) ?
                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off));
        text4.setTypeface(TypefaceHolder.getInstance().getTypeface(), Typeface.NORMAL);

        icon5 = findViewById(R.id.iv_5);
        text5 = findViewById(R.id.tv_5);
        icon5.setImageResource(R.drawable.insight_vector_circle_pink);
        text5.setTextColor(getResources().getColor(AdConfig.getInstance().isDarkMode(this) ?
                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off));
        text5.setTypeface(TypefaceHolder.getInstance().getTypeface(), Typeface.NORMAL);

        // Reports the reason only when it is being ticked, not when it is unticked, for example
        // label "42_impractical tips" for article id 42. It then flips the flag and restyles the
        // icon. The colour is picked from four resources (on or off, dark or light) and the weight
        // is bold when ticked. The send button look is refreshed last because it depends on the
        // new flag.
        findViewById(R.id.ll_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!option1Selected) {
                    FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_impractical tips");
                }
                option1Selected = !option1Selected;
                icon1.setImageResource(option1Selected ? R.drawable.insight_vector_circle_check_pink : R.drawable.insight_vector_circle_pink);
                text1.setTextColor(getResources().getColor(option1Selected ? (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                        R.color.insight_feedback_text_on_dark : R.color.insight_feedback_text_on) :
                        (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off)));
                text1.setTypeface(TypefaceHolder.getInstance().getTypeface(), option1Selected ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        // Same toggle pattern as row 1, with label suffix "_inaccurate information".
        findViewById(R.id.ll_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!option2Selected) {
                    FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_inaccurate information");
                }
                option2Selected = !option2Selected;
                icon2.setImageResource(option2Selected ? R.drawable.insight_vector_circle_check_pink : R.drawable.insight_vector_circle_pink);
                text2.setTextColor(getResources().getColor(option2Selected ? (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                        R.color.insight_feedback_text_on_dark : R.color.insight_feedback_text_on) :
                        (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off)));
                text2.setTypeface(TypefaceHolder.getInstance().getTypeface(), option2Selected ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        // Same toggle pattern as row 1, with label suffix "_design".
        findViewById(R.id.ll_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!option3Selected) {
                    FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_design");
                }
                option3Selected = !option3Selected;
                icon3.setImageResource(option3Selected ? R.drawable.insight_vector_circle_check_pink : R.drawable.insight_vector_circle_pink);
                text3.setTextColor(getResources().getColor(option3Selected ? (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                        R.color.insight_feedback_text_on_dark : R.color.insight_feedback_text_on) :
                        (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off)));
                text3.setTypeface(TypefaceHolder.getInstance().getTypeface(), option3Selected ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        // Same toggle pattern as row 1, with label suffix "_hard to understand".
        findViewById(R.id.ll_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!option4Selected) {
                    FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_hard to understand");
                }
                option4Selected = !option4Selected;
                icon4.setImageResource(option4Selected ? R.drawable.insight_vector_circle_check_pink : R.drawable.insight_vector_circle_pink);
                text4.setTextColor(getResources().getColor(option4Selected ? (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                        R.color.insight_feedback_text_on_dark : R.color.insight_feedback_text_on) :
                        (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off)));
                text4.setTypeface(TypefaceHolder.getInstance().getTypeface(), option4Selected ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        // Same toggle pattern as row 1, with label suffix "_other".
        findViewById(R.id.ll_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!option5Selected) {
                    FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_other");
                }
                option5Selected = !option5Selected;
                icon5.setImageResource(option5Selected ? R.drawable.insight_vector_circle_check_pink : R.drawable.insight_vector_circle_pink);
                text5.setTextColor(getResources().getColor(option5Selected ? (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                        R.color.insight_feedback_text_on_dark : R.color.insight_feedback_text_on) :
                        (AdConfig.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ?
                                R.color.insight_feedback_text_off_dark : R.color.insight_feedback_text_off)));
                text5.setTypeface(TypefaceHolder.getInstance().getTypeface(), option5Selected ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        // Compares the scroll view's old and new bottom edge on every layout change; an unchanged
        // bottom does nothing.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The view shrinks when the soft keyboard opens and grows back when it closes
                if (oldBottom > bottom) {
                    // Scrolling to the end keeps the text field in sight above the keyboard. The
                    // send button is hidden while the view is short, and a "_feedback" event is
                    // reported on each shrink, not once per screen.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    sendButton.setVisibility(View.GONE);
                    FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_feedback");
                } else if (oldBottom < bottom) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    // The send button comes back 500 ms after the view grows back rather than at
                    // once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }
        });
        // Scrolls to the top 200 ms after setup, so it runs once the content has been laid out and
        // the dialog opens at its start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 200);

        feedbackInput = findViewById(R.id.et_feedback);
        // Text and hint colours follow the same dark-mode switch used for the rest of the dialog.
        feedbackInput.setTextColor(getResources().getColor(AdConfig.getInstance().isDarkMode(this) ?
                R.color.insight_feedback_text_on_dark : R.color.insight_feedback_text_on));
        feedbackInput.setHintTextColor(getResources().getColor(AdConfig.getInstance().isDarkMode(this) ?
                R.color.insight_feedback_text_hint_dark : R.color.insight_feedback_text_hint));
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is visible only while the view is not shrunk, so this scroll happens
                // when typing without the keyboard reducing the view. Every keystroke then
                // refreshes the button look, since non-blank text alone is enough to enable
                // sending.
                if (sendButton.getVisibility() == View.VISIBLE) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendButton = findViewById(R.id.rl_send);
        // Assigned after the layout and text listeners that reference it; those only fire later.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while nothing is ticked and the text is blank does nothing, even though
                // the button is still clickable.
                if (option1Selected || option2Selected || option3Selected || option4Selected || option5Selected ||
                        !feedbackInput.getText().toString().trim().equals("")) {
                    FeedbackSender.reportStatus(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_send");
                    // The keyboard is hidden, using the input's window token, before
                    // `submitFeedback` finishes the activity.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(feedbackInput.getWindowToken(), 0);
                    submitFeedback();
                }
            }
        });
    }

    /**
     * Entry point for opening the dialog; the article goes under the "article" key that
     * `loadArticle` reads with `getSerializableExtra`.
     */
    public static void start(Activity activity, Article article) {
        Intent intent = new Intent(activity, InsightFeedbackDialogActivity.class);
        intent.putExtra("article", article);
        activity.startActivity(intent);
    }
}
