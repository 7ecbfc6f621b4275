/*
 * Builds and shows the star-rating dialog. It inflates a left-to-right or right-to-left layout,
 * binds the views into the inherited fields, applies the dark theme and the starting state, and
 * gives all five stars one shared click listener. It then shows the dialog full-screen on a
 * transparent window. The supplied StarController's intro animation starts 1200 ms later.
 */
package app.rate;

import lanbevo.getpregnant.getbaby.flo.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.StarCheckView;
import androidx.core.content.ContextCompat;

import app.rate.callback.RateCallback;
import app.rate.model.RateSettings;
import app.rate.view.StarController;

public class DefaultRateDialog extends BaseRateDialog {


    @Override
    public Dialog createDialog(Context context, final RateSettings settings, final StarController starController, final RateCallback callback) {
        final AppCompatDialog dialog = new AppCompatDialog(context);
        final View contentView;
        // The dedicated RTL layout is used only when the locale is right-to-left and the app does
        // not declare RTL support. If the app does declare it, the normal layout is inflated and
        // only the hand and shining views are mirrored by setting scaleX to -1.
        if (settings.rtl && !settings.hasFlag) {
            contentView = LayoutInflater.from(context).inflate(R.layout.lib_rate_dialog_rtl, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.lib_rate_dialog, null);
            if (settings.rtl) {
                ImageView hand = contentView.findViewById(R.id.rate_hand);
                hand.setScaleX(-1);
                contentView.findViewById(R.id.lib_rate_shining_view).setScaleX(-1);
            }
        }
        RelativeLayout layout = contentView.findViewById(R.id.main_layout);
        // When cancelable, a tap outside the window, or on the full-screen content view around the
        // card, dismisses the dialog. Making the main layout clickable lets the card consume its
        // own taps, so they never reach the content view's dismiss listener.
        if (settings.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            layout.setClickable(true);
        }

        // These fields belong to the base class, so they must be assigned before anything there
        // reads them.
        emojiImage = contentView.findViewById(R.id.rate_emoji);
        promptText = contentView.findViewById(R.id.rate_tip);
        buttonLayout = contentView.findViewById(R.id.lib_rate_button_bg);
        rateButton = contentView.findViewById(R.id.lib_rate_button);
        likeText = contentView.findViewById(R.id.rate_result_title);
        feedbackText = contentView.findViewById(R.id.rate_result_tip);

        if (settings.darkTheme) {
            layout.setBackgroundResource(DrawableRes.lib_rate_dialog_bg_dark);
            promptText.setTextColor(ContextCompat.getColor(context, R.color.lib_rate_dialog_message_text_color_dark));
            likeText.setTextColor(ContextCompat.getColor(context, R.color.lib_rate_dialog_message_text_color_dark));
            feedbackText.setTextColor(ContextCompat.getColor(context, R.color.lib_rate_dialog_message_text_color_dark));
        }

        // Starting state: a zero-star emoji and the prompt are shown. The result title and tip are
        // INVISIBLE rather than GONE, so they keep their space. The rate button is disabled and
        // drawn at half opacity.
        emojiImage.setImageResource(DrawableRes.lib_rate_emoji_star_0);
        promptText.setText(settings.message);
        promptText.setVisibility(View.VISIBLE);
        likeText.setVisibility(View.INVISIBLE);
        feedbackText.setVisibility(View.INVISIBLE);
        rateButton.setEnabled(false);
        rateButton.setAlpha(0.5f);
        buttonLayout.setAlpha(0.5f);
        // The button text resource comes from the settings and is upper-cased with the default
        // locale.
        rateButton.setText(context.getString(settings.buttonTextRes).toUpperCase());
        star1 = contentView.findViewById(R.id.rate_star_1);
        star2 = contentView.findViewById(R.id.rate_star_2);
        star3 = contentView.findViewById(R.id.rate_star_3);
        star4 = contentView.findViewById(R.id.rate_star_4);
        star5 = contentView.findViewById(R.id.rate_star_5);
        // A single listener instance receives the settings and callback and is shared by all five
        // stars.
        StarClickListener clickListener = new StarClickListener(settings, callback);
        star1.setOnClickListener(clickListener);
        star2.setOnClickListener(clickListener);
        star3.setOnClickListener(clickListener);
        star4.setOnClickListener(clickListener);
        star5.setOnClickListener(clickListener);

        // Both title-removal requests come before setContentView, because Android rejects window
        // feature requests once content has been added.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.show();

        // These run after show(). The transparent background leaves the layout's own drawable as
        // the visible card, and MATCH_PARENT makes the content view fill the screen, which gives
        // the outside-tap area.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The runnable is posted on the content view, so starController.start() runs on the UI
        // thread after the 1200 ms delay.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                starController.start();
            }
        }, 1200);
        return dialog;
    }


}
