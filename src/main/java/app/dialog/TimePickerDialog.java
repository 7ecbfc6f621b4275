/*
 * Shows a themed dialog holding a TimePicker that starts at the given hour and minute and follows
 * the device's 12- or 24-hour setting. The chosen time goes to OnTimeSetListener when the positive
 * button is pressed. Each show() inflates a new view and builds a new dialog through showDialog,
 * so the timePicker field always refers to the most recent one. The negative button, cancel and
 * dismiss each clear the busy flag on the hosting BaseActivity; this class never sets that flag
 * itself.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import app.backup.PickerTinter;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;

public class TimePickerDialog extends ThemedAlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private Context context;
    private OnTimeSetListener listener;
    private int hour, minute;
    private TimePicker timePicker;
    /**
     * Starts empty, which means the dialog has no title unless setTitleText is given a non-empty
     * string.
     */
    private String titleText = "";

    public TimePickerDialog(Context context, int hour, int minute, OnTimeSetListener listener) {
        super(context);
        this.context = context;
        this.hour = hour;
        this.minute = minute;
        this.listener = listener;
    }

    @Override
    public void show() {
        showDialog();
    }

    public void setTitleText(String title) {
        this.titleText = title;
    }

    public void showDialog() {
        View dialogView =
                LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        timePicker = dialogView.findViewById(R.id.timePicker);
        PickerTinter.tint(timePicker, context.getResources().getColor(R.color.npc_white_purple));
        // Blocking descendant focus keeps the picker's inner text fields from taking focus.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // The 12- or 24-hour display follows the system's time format for this context.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        // The hour is in 24-hour form, which the picker expects whatever the display mode.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        ThemedBuilder builder = new ThemedBuilder(context);
        // Only a non-empty title is applied to the builder.
        if (!titleText.equals("")) {
            builder.setTitle(titleText);
        }
        // Both button labels come from string resources and are upper-cased.
        builder.setView(dialogView)
                .setPositiveButton(context.getString(R.string.date_time_set).toUpperCase(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener may be null; in that case the positive button only
                                // closes the dialog.
                                if (listener != null) {
                                    listener.onTimeSet(timePicker.getCurrentHour(),
                                            timePicker.getCurrentMinute());
                                }
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel).toUpperCase(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                ((BaseActivity) context).busy = false;
                            }
                        });
        // busy is cleared on the negative button, on cancel and on dismiss, so any way of closing
        // resets it. The context must be a BaseActivity for these casts.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((BaseActivity) context).busy = false;
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((BaseActivity) context).busy = false;
            }
        });
        builder.create().show();
    }
}
