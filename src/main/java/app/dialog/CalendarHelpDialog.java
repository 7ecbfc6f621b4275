/*
 * Shows a help dialog explaining the calendar legend, built once on first use and reused
 * afterwards. The activity's busy flag stops it opening while another dialog is up: show sets the
 * flag, and the dismiss listener added in buildDialog clears it, as does a failure while showing.
 * The layout depends on screen size, and the boy and girl rows follow the gender prediction
 * setting. The fertile and ovulation info icons appear only for English, Russian, Korean or
 * Chinese, and each opens its own message dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.backup.AppUtils;
import app.backup.SettingsUtils;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;

public class CalendarHelpDialog extends ThemedAlertDialog {

    private BaseActivity activity;
    /**
     * Created lazily by buildDialog on the first show and kept for later calls.
     */
    private AlertDialog dialog;

    public CalendarHelpDialog(BaseActivity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public void show() {
        try {
            // When the activity is already busy the call does nothing, so a second tap while a
            // dialog is open is ignored.
            if (!this.activity.busy) {
                this.activity.busy = true;

                if (dialog != null) {
                    dialog.show();
                } else {
                    buildDialog();
                    dialog.show();
                }
            }
        } catch (Exception e) {
            // Reset here because a dialog that failed to show never fires the dismiss listener
            // that normally clears the flag.
            this.activity.busy = false;
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void buildDialog() {
        View dialogView = null;
        if (AppUtils.isSmallScreen(activity)) {
            // Small screens get a separate layout; both layouts must contain every view id looked
            // up below, or the calls on those views fail.
            dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_calendar_help_s, null);
        } else {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_calendar_help, null);
        }

        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the onDismiss listener set in buildDialog, which releases the
                // busy flag.
                dialog.dismiss();
            }
        });

        View boyCountTitle = dialogView.findViewById(R.id.ll_boy);
        View girlCountTitle = dialogView.findViewById(R.id.ll_girl);

        if (SettingsUtils.isGenderPredictionEnabled()) {
            boyCountTitle.setVisibility(View.VISIBLE);
            girlCountTitle.setVisibility(View.VISIBLE);
        } else {
            boyCountTitle.setVisibility(View.GONE);
            girlCountTitle.setVisibility(View.GONE);
        }

        ImageView fertileTip = dialogView.findViewById(R.id.iv_tip_fertile);
        ImageView ovulationTip = dialogView.findViewById(R.id.iv_tip_ovulation);
        String lang = activity.locale.getLanguage().toLowerCase();
        // Only the lowercase language code is compared, so any region such as en_GB or zh_TW also
        // counts.
        if (lang.equals("en") || lang.equals("ru") || lang.equals("ko") || lang.equals("zh")) {
            fertileTip.setVisibility(View.VISIBLE);
            ovulationTip.setVisibility(View.VISIBLE);
            fertileTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFertileTip();
                }
            });
            ovulationTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOvulationTip();
                }
            });
        } else {
            fertileTip.setVisibility(View.GONE);
            ovulationTip.setVisibility(View.GONE);
        }

        // The dismiss listener is attached before the first show, so every later dismissal of this
        // reused dialog clears the busy flag.
        dialog = new ThemedBuilder(activity).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.busy = false;
            }
        });
        dialog.setView(dialogView);
    }

    /**
     * The tip dialogs do not touch the busy flag, so they open on top of the help dialog;
     * Html.fromHtml renders markup held in the string resource.
     */
    private void showFertileTip() {
        try {
            AlertDialog.Builder builder = new ThemedBuilder(activity);
            builder.setMessage(Html.fromHtml(activity.getString(R.string.legend_fertile_tip)));
            builder.setPositiveButton(activity.getString(R.string.ok), null);
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOvulationTip() {
        try {
            AlertDialog.Builder builder = new ThemedBuilder(activity);
            builder.setMessage(Html.fromHtml(activity.getString(R.string.legend_ovulation_tip)));
            builder.setPositiveButton(activity.getString(R.string.ok), null);
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
