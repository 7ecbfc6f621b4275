/*
 * Shows a dialog-styled screen where a reader says why an insight article was unhelpful, picking
 * any of five toggleable reasons and typing an optional comment that are sent together through
 * FeedbackMailer. launch packs the article and a source tag into the Intent, onCreate reads them
 * back in readExtras and then wires every view in initViews. The five boolean flags and the
 * comment text are the shared state: each row's click handler flips its flag and restyles its row,
 * updateSendButton turns that state into the send button's look, and the send handler checks the
 * same condition before sendFeedback builds the message and closes the page. Analytics events and
 * optional tracker callbacks with codes 1 to 7 mark each user step.
 */
package com.zaldadex.insight.ui.feedack;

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

import utils.Analytics;
import utils.FeedbackMailer;
import utils.FontHelper;
import utils.SettingsManager;

import com.zaldadex.insight.model.Article;

import res.AnimRes;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import ads.AdController;
import ads.AdRegistry;

import base.BaseActivity;

public class InsightFeedbackDialogActivity extends BaseActivity {

    /**
     * Deserialized from the "article" extra; every click handler and the layout listener call
     * getId() on it, so launch must supply it.
     */
    private Article article;
    /**
     * Taken from the "from" extra and passed unchanged to each tracker callback.
     */
    private String source;

    private ImageView impracticalIcon, inaccurateIcon, designIcon, hardIcon, otherIcon;
    private TextView impracticalLabel, inaccurateLabel, designLabel, hardLabel, otherLabel;
    private EditText commentInput;
    private View sendButton;
    private ScrollView scrollView;

    /**
     * Selection state of the five reason rows, all false at start; read by updateSendButton, the
     * send handler and sendFeedback.
     */
    private boolean impracticalChecked, inaccurateChecked, designChecked, hardChecked, otherChecked;

    /**
     * Fetched from AdRegistry in readExtras and may be null, which is why every use is guarded by
     * a null check.
     */
    private AdController feedbackTracker;

    @Override
    public void setLogTag() {
        // This tag is also the event name used by the close and back taps in initViews.
        logTag = "InsightFeedbackDialogActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // in it.
        setContentView(LayoutRes.dialog_insight_feedback);
        setupWindow();

        // Runs before initViews so article, source and feedbackTracker are set before any listener
        // can fire.
        readExtras();
        initViews();

        // styleMode is set before applyStyle is called.
        styleMode = 1;
        applyStyle();
    }

    /**
     * Builds two strings: a readable one (label) with the comment and the localized names of
     * checked reasons, and a compact one (detail) with the article id and numeric reason codes.
     * Example with id 42, only "impractical" and "other" checked and no comment: label is
     * "#insight\n" plus the two localized lines, detail is "#feedback insight_42:1,5".
     */
    private void sendFeedback() {
        StringBuilder labelBuilder = new StringBuilder();
        StringBuilder detailBuilder = new StringBuilder();

        // A comment that is empty or only whitespace is left out entirely; otherwise the trimmed
        // text leads the label, separated from the tags by three newlines.
        if (!commentInput.getText().toString().trim().equals("")) {
            labelBuilder.append(commentInput.getText().toString().trim());
            labelBuilder.append("\n\n\n");
        }

        labelBuilder.append("#insight\n");
        detailBuilder.append("#feedback insight_");
        detailBuilder.append(article.getId());
        detailBuilder.append(":");

        // Reasons are appended in fixed order 1 to 5 whatever order they were tapped in; codes 1
        // to 4 carry a trailing comma and code 5 does not, so checking only 1 and 4 gives ":1,4,".
        if (impracticalChecked) {
            detailBuilder.append("1,");
            labelBuilder.append(getString(StringRes.insight_unhelp_feedback_tips));
            labelBuilder.append("\n");
        }

        if (inaccurateChecked) {
            detailBuilder.append("2,");
            labelBuilder.append(getString(StringRes.insight_unhelp_feedback_accurate));
            labelBuilder.append("\n");
        }

        if (designChecked) {
            detailBuilder.append("3,");
            labelBuilder.append(getString(StringRes.insight_unhelp_feedback_design));
            labelBuilder.append("\n");
        }

        if (hardChecked) {
            detailBuilder.append("4,");
            labelBuilder.append(getString(StringRes.insight_unhelp_feedback_hard));
            labelBuilder.append("\n");
        }

        if (otherChecked) {
            detailBuilder.append("5");
            labelBuilder.append(getString(StringRes.insight_unhelp_feedback_other));
            labelBuilder.append("\n");
        }

        // Called only from the send handler, after its own check that at least one reason or some
        // comment text is present.
        FeedbackMailer.send(this, null, labelBuilder.toString(), detailBuilder.toString());

        // Closes with the same result code as the close and back taps.
        closePage(Activity.RESULT_CANCELED);
    }

    /**
     * Entry point for callers; the extra keys "article" and "from" must match those read in
     * readExtras. Because it uses startActivity, the caller gets no onActivityResult callback.
     */
    public static void launch(Activity activity, Article article, String from) {
        Intent intent = new Intent(activity, InsightFeedbackDialogActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * Only changes the button's background between the enabled and disabled look; the click
     * handler repeats the same condition, and that check is what actually blocks an empty send.
     */
    private void updateSendButton() {
        if (impracticalChecked || inaccurateChecked || designChecked || hardChecked || otherChecked || !commentInput.getText().toString().trim().equals("")) {
            sendButton.setBackgroundResource(DrawableRes.dialog_feedback_send_bg_selector);
        } else {
            sendButton.setBackgroundResource(DrawableRes.dialog_feedback_send_bg_selector_disable);
        }
    }

    public void readExtras() {
        Intent intent = getIntent();
        article = (Article) intent.getSerializableExtra("article");
        source = intent.getStringExtra("from");

        // May return null; every tracker call below checks for that.
        feedbackTracker = AdRegistry.getInstance().getController();
    }

    public void initViews() {
        // Tapping the area around the panel dismisses the dialog, logged as "click-close-space".
        findViewById(IdRes.close_dialog_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(InsightFeedbackDialogActivity.this, logTag, "click-close-space");
                closePage(RESULT_CANCELED);
            }
        });

        View panel = findViewById(IdRes.dialog_panel);
        // The panel fades in, and its background follows the dark or light setting read at
        // creation time.
        panel.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.alpha_in));
        panel.setBackgroundResource(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? DrawableRes.insight_feedback_panel_bg_dark : DrawableRes.insight_feedback_panel_bg_light);

        // The back control logs "click-back" and closes like the outside tap.
        findViewById(IdRes.finishview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(InsightFeedbackDialogActivity.this, logTag, "click-back");
                closePage(RESULT_CANCELED);
            }
        });

        TextView titleTv = (TextView) findViewById(IdRes.title_tv);
        titleTv.setTextColor(getResources().getColor(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorPrimaryText : ColorRes.colorPrimaryTextLight));

        // Each reason row starts with the unchecked icon, secondary text color and normal weight;
        // these must match the unchecked branch in the row click handlers so the first toggle
        // looks consistent.
        impracticalIcon = (ImageView) findViewById(IdRes.impractical_tips_icon);
        impracticalLabel = (TextView) findViewById(IdRes.impractical_tips_label);
        impracticalIcon.setImageResource(DrawableRes.ic_feedback_check_off);
        impracticalLabel.setTextColor(getResources().getColor(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight));
        impracticalLabel.setTypeface(FontHelper.getInstance().getTypeface(), Typeface.NORMAL);

        inaccurateIcon = (ImageView) findViewById(IdRes.inaccurate_info_icon);
        inaccurateLabel = (TextView) findViewById(IdRes.mis_inaccurate_info_label);
        inaccurateIcon.setImageResource(DrawableRes.ic_feedback_check_off);
        inaccurateLabel.setTextColor(getResources().getColor(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight));
        inaccurateLabel.setTypeface(FontHelper.getInstance().getTypeface(), Typeface.NORMAL);

        designIcon = (ImageView) findViewById(IdRes.design_icon);
        designLabel = (TextView) findViewById(IdRes.design_label);
        designIcon.setImageResource(DrawableRes.ic_feedback_check_off);
        designLabel.setTextColor(getResources().getColor(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight));
        designLabel.setTypeface(FontHelper.getInstance().getTypeface(), Typeface.NORMAL);

        hardIcon = (ImageView) findViewById(IdRes.hard_icon);
        hardLabel = (TextView) findViewById(IdRes.hard_label);
        hardIcon.setImageResource(DrawableRes.ic_feedback_check_off);
        hardLabel.setTextColor(getResources().getColor(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight));
        hardLabel.setTypeface(FontHelper.getInstance().getTypeface(), Typeface.NORMAL);

        otherIcon = (ImageView) findViewById(IdRes.other_icon);
        otherLabel = (TextView) findViewById(IdRes.other_label);
        otherIcon.setImageResource(DrawableRes.ic_feedback_check_off);
        otherLabel.setTextColor(getResources().getColor(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight));
        otherLabel.setTypeface(FontHelper.getInstance().getTypeface(), Typeface.NORMAL);

        // All five row handlers share one pattern with their own flag and code 1 to 5. Logging and
        // the tracker call happen only when the row goes from unchecked to checked, so unchecking
        // is never reported and a re-check is reported again.
        findViewById(IdRes.impractical_tips_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!impracticalChecked) {
                    Analytics.logEvent(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_impractical tips");
                    if (feedbackTracker != null) {
                        feedbackTracker.onFeedbackReason(InsightFeedbackDialogActivity.this, article, source, 1);
                    }
                }

                // After the flip the row turns primary color and bold when checked, secondary and
                // normal when not, each color chosen for dark or light mode, then the send button
                // look is refreshed.
                impracticalChecked = !impracticalChecked;
                impracticalIcon.setImageResource(impracticalChecked ? DrawableRes.ic_feedback_check_on : DrawableRes.ic_feedback_check_off);
                impracticalLabel.setTextColor(getResources().getColor(impracticalChecked
                        ? (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorPrimaryText : ColorRes.colorPrimaryTextLight)
                        : (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight)));
                impracticalLabel.setTypeface(FontHelper.getInstance().getTypeface(), impracticalChecked ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        // Code 2, event suffix "_inaccurate information"; otherwise the same as the first reason
        // row.
        findViewById(IdRes.inaccurate_info_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inaccurateChecked) {
                    Analytics.logEvent(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_inaccurate information");
                    if (feedbackTracker != null) {
                        feedbackTracker.onFeedbackReason(InsightFeedbackDialogActivity.this, article, source, 2);
                    }
                }

                inaccurateChecked = !inaccurateChecked;
                inaccurateIcon.setImageResource(inaccurateChecked ? DrawableRes.ic_feedback_check_on : DrawableRes.ic_feedback_check_off);
                inaccurateLabel.setTextColor(getResources().getColor(inaccurateChecked
                        ? (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorPrimaryText : ColorRes.colorPrimaryTextLight)
                        : (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight)));
                inaccurateLabel.setTypeface(FontHelper.getInstance().getTypeface(), inaccurateChecked ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        // Code 3, event suffix "_design".
        findViewById(IdRes.design_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!designChecked) {
                    Analytics.logEvent(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_design");
                    if (feedbackTracker != null) {
                        feedbackTracker.onFeedbackReason(InsightFeedbackDialogActivity.this, article, source, 3);
                    }
                }

                designChecked = !designChecked;
                designIcon.setImageResource(designChecked ? DrawableRes.ic_feedback_check_on : DrawableRes.ic_feedback_check_off);
                designLabel.setTextColor(getResources().getColor(designChecked
                        ? (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorPrimaryText : ColorRes.colorPrimaryTextLight)
                        : (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight)));
                designLabel.setTypeface(FontHelper.getInstance().getTypeface(), designChecked ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        // Code 4, event suffix "_hard to understand".
        findViewById(IdRes.hard_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hardChecked) {
                    Analytics.logEvent(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_hard to understand");
                    if (feedbackTracker != null) {
                        feedbackTracker.onFeedbackReason(InsightFeedbackDialogActivity.this, article, source, 4);
                    }
                }

                hardChecked = !hardChecked;
                hardIcon.setImageResource(hardChecked ? DrawableRes.ic_feedback_check_on : DrawableRes.ic_feedback_check_off);
                hardLabel.setTextColor(getResources().getColor(hardChecked
                        ? (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorPrimaryText : ColorRes.colorPrimaryTextLight)
                        : (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight)));
                hardLabel.setTypeface(FontHelper.getInstance().getTypeface(), hardChecked ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        // Code 5, event suffix "_other"; sendFeedback writes this code without a trailing comma.
        findViewById(IdRes.other_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!otherChecked) {
                    Analytics.logEvent(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_other");
                    if (feedbackTracker != null) {
                        feedbackTracker.onFeedbackReason(InsightFeedbackDialogActivity.this, article, source, 5);
                    }
                }

                otherChecked = !otherChecked;
                otherIcon.setImageResource(otherChecked ? DrawableRes.ic_feedback_check_on : DrawableRes.ic_feedback_check_off);
                otherLabel.setTextColor(getResources().getColor(otherChecked
                        ? (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorPrimaryText : ColorRes.colorPrimaryTextLight)
                        : (SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorSecondaryText : ColorRes.colorSecondaryTextLight)));
                otherLabel.setTypeface(FontHelper.getInstance().getTypeface(), otherChecked ? Typeface.BOLD : Typeface.NORMAL);
                updateSendButton();
            }
        });

        scrollView = (ScrollView) findViewById(IdRes.feedback_scrollview);
        // This callback runs on layout passes after onCreate returns, so sendButton, assigned
        // further down, is already set whenever it reads it.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A shrinking layout means the soft keyboard opened, a growing one that it closed
                if (oldBottom > bottom) {
                    // Scrolls to the bottom so the comment box stays in view and hides the send
                    // button while the layout is shrunk; each shrink logs "_feedback" and sends
                    // tracker code 6 again.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    sendButton.setVisibility(View.GONE);
                    Analytics.logEvent(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_feedback");
                    if (feedbackTracker != null) {
                        feedbackTracker.onFeedbackReason(InsightFeedbackDialogActivity.this, article, source, 6);
                    }
                } else if (oldBottom < bottom) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    // The button reappears 500 ms after the layout grows back, rather than at
                    // once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    },500);
                }
            }
        });

        // After 200 ms the scroll view is moved back to its top, undoing any scroll done while the
        // first layout passes ran.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 200);

        // Assigned after the row listeners above, which read it only inside updateSendButton when
        // a user taps a row.
        commentInput = (EditText) findViewById(IdRes.comment_edit_text);
        commentInput.setTextColor(getResources().getColor(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorPrimaryText : ColorRes.colorPrimaryTextLight));
        commentInput.setHintTextColor(getResources().getColor(SettingsManager.getInstance().isDarkMode(InsightFeedbackDialogActivity.this) ? ColorRes.colorTertiaryText : ColorRes.colorTertiaryTextLight));
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is hidden while the layout is shrunk, so this scroll to the bottom on
                // typing only happens when it is showing.
                if (sendButton.getVisibility() == View.VISIBLE) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                // Typing or clearing the comment alone can switch the send button between its
                // enabled and disabled look.
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton = findViewById(IdRes.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same condition as updateSendButton; when it fails the tap does nothing, with no
                // event and no message.
                if (impracticalChecked || inaccurateChecked || designChecked || hardChecked || otherChecked || !commentInput.getText().toString().trim().equals("")) {
                    // Logs "_send" and tracker code 7 before the message is built.
                    Analytics.logEvent(InsightFeedbackDialogActivity.this, "insight_unhelp_reason", article.getId() + "_send");
                    if (feedbackTracker != null) {
                        feedbackTracker.onFeedbackReason(InsightFeedbackDialogActivity.this, article, source, 7);
                    }
                    // Hides the soft keyboard from the comment box's window before sendFeedback
                    // closes the page.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    sendFeedback();
                }
            }
        });
    }
}
