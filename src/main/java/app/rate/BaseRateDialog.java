package app.rate;

import lanbevo.getpregnant.getbaby.flo.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.StarCheckView;

import app.rate.callback.RateCallback;
import app.rate.model.RateSettings;
import app.rate.view.StarController;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseRateDialog {

    protected TextView promptText, likeText, feedbackText, rateButton;
    protected LinearLayout buttonLayout;
    protected ImageView emojiImage;
    protected StarCheckView star1, star2, star3, star4, star5;
    private Dialog dialog;
    private int selectedStars = 0;
    private StarController starState;

    public abstract Dialog createDialog(Context context, RateSettings settings, StarController starState, RateCallback callback);

    public void show(Context context, RateSettings settings, RateCallback callback) {
        try {
            // The dialog is skipped for Indonesian locales unless the flag overrides it
            if (isIndonesian(context, settings.showAsSheet)) return;
            if (callback != null) {
                callback.onFeedbackSent("AppRate_new", "Show", "");
            }
            ArrayList<StarCheckView> list = new ArrayList<>();
            starState = new StarController(list);
            dialog = createDialog(context, settings, starState, callback);
            dialog.setCanceledOnTouchOutside(settings.cancelable);

            // Stars are registered in reverse order for right-to-left layouts
            if (settings.rtl && !settings.hasFlag) {
                list.add(star5);
                list.add(star4);
                list.add(star3);
                list.add(star2);
                list.add(star1);
            } else {
                list.add(star1);
                list.add(star2);
                list.add(star3);
                list.add(star4);
                list.add(star5);
            }

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (callback != null) {
                        callback.onRateShown();
                        callback.onFeedbackSent("AppRate_new", "Show", "cancel");
                    }
                    dialogInterface.dismiss();
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (selectedStars > 4) {
                        RateManager.openMarket(context, settings);
                        if (callback != null) {
                            callback.onDismiss();
                            callback.onFeedbackSent("AppRate_new", "Like", "Review");
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (callback != null) {
                        callback.onRateSubmitted();
                    }
                }
            });

        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            e.printStackTrace();
        }

    }

    protected class StarClickListener implements View.OnClickListener {

        RateSettings config;
        RateCallback listener;

        public StarClickListener(RateSettings config, RateCallback callback) {
            this.config = config;
            this.listener = callback;
        }

        @Override
        public void onClick(View v) {
            boolean firstClick = false;
            int id = v.getId();
            if (config.rtl && !config.hasFlag) {
                if (id == R.id.rate_star_1) {
                    if (selectedStars == 5) {
                        selectedStars = 4;
                        star1.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                } else if (id == R.id.rate_star_2) {
                    if (selectedStars == 4) {
                        selectedStars = 3;
                        star2.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 4;
                        star1.setCheck(false);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                } else if (id == R.id.rate_star_3) {
                    if (selectedStars == 3) {
                        selectedStars = 2;
                        star3.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 3;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                } else if (id == R.id.rate_star_4) {
                    if (selectedStars == 2) {
                        selectedStars = 1;
                        star4.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 2;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                } else if (id == R.id.rate_star_5) {
                    if (selectedStars == 1) {
                        selectedStars = 0;
                        star5.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 1;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(true);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                }

            } else {
                if (id == R.id.rate_star_1) {
                    if (selectedStars == 1) {
                        selectedStars = 0;
                        star1.setCheck(false);

                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 1;
                        star1.setCheck(true);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);

                } else if (id == R.id.rate_star_2) {
                    if (selectedStars == 2) {
                        selectedStars = 1;
                        star2.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 2;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                } else if (id == R.id.rate_star_3) {
                    if (selectedStars == 3) {
                        selectedStars = 2;
                        star3.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 3;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                } else if (id == R.id.rate_star_4) {
                    if (selectedStars == 4) {
                        selectedStars = 3;
                        star4.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 4;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(false);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                } else if (id == R.id.rate_star_5) {
                    if (selectedStars == 5) {
                        selectedStars = 4;
                        star5.setCheck(false);
                    } else {
                        if (selectedStars == 0) firstClick = true;
                        selectedStars = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateRating(v.getContext(), config, firstClick, listener);
                }
            }
        }
    }

    private void updateRating(Context context, RateSettings config, boolean firstClick, RateCallback callback) {
        int emoji = DrawableRes.lib_rate_emoji_star_0;
        int buttonText = R.string.lib_rate_btn_rate;
        int title = R.string.lib_rate_like_you;
        int description = R.string.lib_rate_thanks_feedback;

        switch (selectedStars) {
            case 1:
                starState.setRating(0);
                emoji = DrawableRes.lib_rate_emoji_star_1;
                title = R.string.lib_rate_oh_no;
                description = R.string.lib_rate_leave_feedback;
                break;
            case 2:
                starState.setRating(1);
                emoji = DrawableRes.lib_rate_emoji_star_2;
                title = R.string.lib_rate_oh_no;
                description = R.string.lib_rate_leave_feedback;
                break;
            case 3:
                starState.setRating(2);
                emoji = DrawableRes.lib_rate_emoji_star_3;
                title = R.string.lib_rate_oh_no;
                description = R.string.lib_rate_leave_feedback;
                break;
            case 4:
                starState.setRating(3);
                emoji = DrawableRes.lib_rate_emoji_star_4;
                break;
            case 5:
                starState.setRating(4);
                buttonText = R.string.lib_rate_btn_go_market;
                emoji = DrawableRes.lib_rate_emoji_star_5;
                break;
        }
       
        animateEmoji(emoji);
        if (selectedStars == 0) {
            promptText.setVisibility(View.VISIBLE);
            likeText.setVisibility(View.INVISIBLE);
            feedbackText.setVisibility(View.INVISIBLE);
            rateButton.setEnabled(false);
            rateButton.setAlpha(0.5f);
            buttonLayout.setAlpha(0.5f);
        } else {
            promptText.setVisibility(View.INVISIBLE);
            likeText.setVisibility(View.VISIBLE);
            feedbackText.setVisibility(View.VISIBLE);
            likeText.setText(title);
            feedbackText.setText(description);
            rateButton.setText(buttonText);
            rateButton.setEnabled(true);
            rateButton.setAlpha(1f);
            buttonLayout.setAlpha(1f);

            // Five stars can jump straight to the market without pressing the button
            if (config.showOnTop && selectedStars == 5) {
                RateManager.openMarket(context, config);
                if (callback != null) {
                    callback.onDismiss();
                    callback.onFeedbackSent("AppRate_new", "Like", "Review");
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    private void animateEmoji(int emoji) {
        if (emojiImage != null) {
            emojiImage.animate().scaleX(0.2f).scaleY(0.2f).alpha(0.2f).setDuration(120).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        emojiImage.setImageResource(emoji);
                        emojiImage.animate().setListener(null).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(120);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean isIndonesian(Context context, boolean isCustomSheet) {
        if (isCustomSheet) {
            return false;
        }
        if (isIndonesianLocale(Locale.getDefault())) {
            return true;
        }
        final Configuration configuration = context.getResources().getConfiguration();
        return configuration != null && isIndonesianLocale(configuration.locale);
    }

    public boolean shouldUseIndonesian(Context context) {
        return isIndonesian(context, false);
    }


    private boolean isIndonesianLocale(Locale locale) {
        if (locale != null) {
            try {
                String country = locale.getCountry();
                String lang = locale.getLanguage();
                if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase("ID")
                        || !TextUtils.isEmpty(lang) && lang.toLowerCase().startsWith("in")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
