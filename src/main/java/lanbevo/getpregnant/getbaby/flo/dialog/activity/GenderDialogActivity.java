/*
 * Shows a bottom-sheet dialog with gender-timing tips. It inflates its layout into the container
 * from BottomCustomDialogActivity and wires three actions: a close icon, an underlined link that
 * opens a web page in another app, and a row that opens GenderTipActivity. Each tap is logged with
 * EventTracker under the screen name before it acts, and a shared busy flag lets only one of these
 * actions start. The tip row is shown only for a fixed set of interface languages.
 */
package lanbevo.getpregnant.getbaby.flo.dialog.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.backup.EventTracker;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.setting.GenderTipActivity;

public class GenderDialogActivity extends BottomCustomDialogActivity {
    @Override
    public void setScreenName() {
        screenName = "GenderDialogActivity";
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Inflated with a null parent, so the layout's root layout params are not applied until
        // addView attaches it to container.
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_setting_gender, null);
        container.addView(view);

        view.findViewById(R.id.iv_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // busy is shared by all three handlers, so once any one sets it, later
                        // taps on any of them do nothing in this class.
                        if (!busy) {
                            busy = true;
                            EventTracker.logSelectContent(GenderDialogActivity.this, screenName, "click-close");
                            finish();
                        }
                    }
                });

        TextView textView = view.findViewById(R.id.tv_view);
        // Wrapping the string in u tags and passing it through Html.fromHtml underlines it so it
        // reads as a link.
        textView.setText(Html.fromHtml("<u>" + getString(R.string.view_details) + "</u>"));
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;
                    EventTracker.logSelectContent(GenderDialogActivity.this, screenName, "click-view");
                    // If no installed app can open the page, startActivity throws. The exception
                    // is only printed, and the dialog stays open with busy still set.
                    try {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org/wiki/Shettles_method"));
                        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(browse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        View tv_check_tip = view.findViewById(R.id.tv_check_tip);
        View rl_check_tip = view.findViewById(R.id.rl_check);
        rl_check_tip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;
                    EventTracker.logSelectContent(GenderDialogActivity.this, screenName, "click-check");
                    Intent intent = new Intent(GenderDialogActivity.this, GenderTipActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Only the language part of the locale is compared, so any region variant of these
        // languages, such as es-MX or es-ES, still shows the tip row.
        String language = locale.getLanguage().toLowerCase();
        if (language.equals("es") || language.equals("pt") || language.equals("ru") || language.equals("en") || language.equals("in") || language.equals("ar")) {
            tv_check_tip.setVisibility(View.VISIBLE);
            rl_check_tip.setVisibility(View.VISIBLE);
        } else {
            tv_check_tip.setVisibility(View.GONE);
            rl_check_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    /**
     * Opened for a result, so the caller receives its outcome through onActivityResult with the
     * given requestCode.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, GenderDialogActivity.class);
        context.startActivityForResult(intent, requestCode);
    }
}
