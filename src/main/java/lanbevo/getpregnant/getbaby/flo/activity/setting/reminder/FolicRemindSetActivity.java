/*
 * Edits the folic-acid reminder: on/off, the daily time, the notification text and its sound. The
 * settings are one JSON object {enable, hour, minute, describe, isVibrate, ringUrl, ringPath} kept
 * through SettingsUtils.getFolicReminderJson / setFolicConfig; ReminderActivity lists it and
 * ReminderScheduler / ReminderNotifier (notification type 65) read it. Leaving the screen saves.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting.reminder;

import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alarm.ChannelUtils;
import app.alarm.PeriodCache;
import app.backup.AppUtils;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.backup.UriUtils;
import app.dialog.TimePickerDialog;
import app.period.config.PeriodSettings;

import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.view.SettingEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FolicRemindSetActivity extends ToolbarActivity {
    // the notification type of the folic reminder, also its channel id
    private static final int MODEL = 65;

    /**
     * Whether the reminder is on; only this in-memory flag changes while the screen is open, and
     * it is written out only by saveSettings.
     */
    private boolean reminderEnabled;
    /**
     * Hour of day, 0 to 23, from Calendar.HOUR_OF_DAY, the stored JSON or the time picker;
     * together with minute it is the daily time.
     */
    private int hour = 0;
    private int minute = 0;
    /**
     * The chosen sound as a Uri string; when both this and ringPath are empty the reminder is
     * silent, as onActivityResult sets them for a silent choice.
     */
    private String ringUrl = "";
    /**
     * File path resolved from the sound Uri by UriUtils, kept beside ringUrl so ChannelUtils can
     * build or name the sound from either.
     */
    private String ringPath = "";

    private TextView notificationTimeView;
    private TextView timeTipView;
    private SettingEditText notificationText;
    private ImageView underlineView;
    private TextView ringtoneNameView;
    private RelativeLayout switchLayout;
    private ImageView switchImage;
    private RelativeLayout timeLayout;
    private RelativeLayout soundLayout;
    private LinearLayout vibrateSoundLayout;

    /**
     * Binds the views and loads the saved settings into the fields. It must run before
     * setupToolbar, which reads reminderEnabled, ringUrl and ringPath to create the channel and
     * style the screen.
     */
    private void initViews() {
        notificationTimeView = findViewById(R.id.notification_time);
        timeTipView = findViewById(R.id.time_tip);
        notificationText = findViewById(R.id.notification_text);
        underlineView = findViewById(R.id.text_underline);
        ringtoneNameView = findViewById(R.id.ringtone_name);
        switchLayout = findViewById(R.id.switch_layout);
        switchImage = findViewById(R.id.sc_reminder_switch);
        timeLayout = findViewById(R.id.time_layout);
        vibrateSoundLayout = findViewById(R.id.vibrate_sound_layout);
        soundLayout = findViewById(R.id.sound_layout);
        // Logs under "Reminder-65", the same key saveSettings uses.
        EventTracker.logSelectContent(this, "Reminder-" + MODEL, "open");

        String reminderSetting = SettingsUtils.getFolicReminderJson(this);
        if (!reminderSetting.equals("")) {
            try {
                JSONObject json = new JSONObject(reminderSetting);
                // optBoolean with no fallback gives false when "enable" is missing, so an object
                // without that key loads as a disabled reminder.
                reminderEnabled = json.optBoolean("enable");
                ringUrl = json.optString("ringUrl", "");
                ringPath = json.optString("ringPath", "");
                hour = json.optInt("hour", 0);
                minute = json.optInt("minute", 0);
                String describe = json.optString("describe", "");
                // An empty description means the default text is shown
                notificationText.setText(describe.equals("") ? getString(R.string.folic_remind_text) : describe);
            } catch (JSONException e) {
                // On a parse failure the fields keep their initial values: reminder off, 00:00, no
                // sound, and the text field is left unset.
                e.printStackTrace();
            }
        } else {
            // A new reminder starts on, at the current time, with the default sound
            reminderEnabled = true;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            notificationText.setText(getString(R.string.folic_remind_text));
            Uri defaultRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (defaultRingUri != null) {
                ringUrl = defaultRingUri.toString();
            }
            ringPath = "";
        }
        notificationTimeView.setText(DateHelper.formatClockTime(this, hour, minute));
        // Puts the cursor after the text so typing continues at its end.
        notificationText.setSelection(notificationText.getText().toString().trim().length());
    }

    /**
     * Builds the JSON from the fields and the text box, stores it, then closes the screen; the
     * back action is the only caller shown.
     */
    private void saveSettings() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before finishing so it does not stay up over the previous screen.
        imm.hideSoftInputFromWindow(notificationText.getWindowToken(), 0);
        JSONObject json = new JSONObject();
        try {
            json.put("enable", reminderEnabled);
            json.put("hour", hour);
            json.put("minute", minute);
            String describe = notificationText.getText().toString().trim();
            // Text equal to the current default string is stored as "" and, on the next load,
            // shown as whatever the default then is. Trimming means a text of only spaces becomes
            // "" too and loads back as the default.
            json.put("describe", describe.equals(getString(R.string.folic_remind_text)) ? "" : describe);
            // Vibration is always saved as off; this screen has no control for it.
            json.put("isVibrate", false);
            json.put("ringUrl", ringUrl);
            json.put("ringPath", ringPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SettingsUtils.setFolicConfig(this, json.toString());
        EventTracker.logSelectContent(this, "Reminder-" + MODEL, "save-" + reminderEnabled);
        // Runs after setFolicConfig, so the refresh happens once the new JSON is stored.
        PeriodCache.getInstance().refreshCache(this, true);
        finish();
    }

    @Override
    public void setScreenName() {
        this.screenName = "叶酸提醒设置页面";
    }

    @Override
    public void goBack() {
        // Leaving always saves, whether the reminder is on or off; there is no path that discards
        // edits.
        saveSettings();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(getString(R.string.folic));
        // Creates the notification channel "65" with the sound loaded in initViews. Once it
        // exists, the sound row sends the user to the system channel settings instead of the
        // picker.
        ChannelUtils.createChannel(this, String.valueOf(MODEL), getString(R.string.folic),
                ChannelUtils.getSoundUri(ringPath, ringUrl));

        switchImage.setImageResource(reminderEnabled ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
        // Applies the on or off look once at start; each tap of the switch flips the flag and
        // reapplies it.
        applyEnabledState(reminderEnabled);

        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderEnabled = !reminderEnabled;
                switchImage.setImageResource(reminderEnabled ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
                applyEnabledState(reminderEnabled);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the system ringtone picker started from the sound row.
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null picked Uri is the picker's "Silent" choice, so both sound fields are
                    // cleared. A non-null Uri that yields no Ringtone leaves the old sound
                    // unchanged, but the name is still refreshed.
                    if (pickedUri == null) {
                        ringUrl = "";
                        ringPath = "";
                    } else if (RingtoneManager.getRingtone(this, pickedUri) != null) {
                        ringUrl = pickedUri.toString();
                        ringPath = UriUtils.getPathFromUri(this, pickedUri);
                    }
                    ringtoneNameView.setText(ChannelUtils.getSoundTitle(this, ringUrl, ringPath));
                }
                break;
            case 9999:
                try {
                    // Returning from the system channel settings: read the sound back from the channel
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Only on API 26 and later does the channel carry the sound. If the lookup
                        // or read throws, the catch leaves the previous sound fields unchanged.
                        NotificationChannel channel = ChannelUtils.getChannel(this, String.valueOf(MODEL));
                        Uri soundUri = channel.getSound();
                        Ringtone ring = soundUri == null ? null : RingtoneManager.getRingtone(this, soundUri);
                        // Either no sound on the channel or one that cannot be loaded counts as
                        // silent and clears both fields.
                        if (ring == null) {
                            ringUrl = "";
                            ringPath = "";
                            ringtoneNameView.setText(R.string.silent);
                        } else {
                            ringUrl = soundUri.toString();
                            ringPath = UriUtils.getPathFromUri(this, soundUri);
                            ringtoneNameView.setText(ring.getTitle(this));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_folic_set);
        initViews();
        setupToolbar();
    }

    /**
     * Styles the rows for on or off and installs or removes their listeners. Turning on sets fresh
     * listeners each time, replacing the previous ones; turning off removes the time click and
     * focus listeners and disables the text box.
     */
    private void applyEnabledState(boolean enabled) {
        if (enabled) {
            timeTipView.setTextColor(getResources().getColor(R.color.black_87));
            int color = getResources().getColor(R.color.npc_white_purple);
            notificationTimeView.setTextColor(color);
            // In right-to-left layouts the arrow goes on the left (start) side, otherwise on the
            // right.
            if (AppUtils.isRtlLayout(this)) {
                notificationTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_setting_edittext_arraw, 0, 0, 0);
            } else {
                notificationTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_setting_edittext_arraw, 0);
            }
            notificationText.setTextColor(color);
            try {
                notificationText.setTypeface(Typeface.create(getString(R.string.roboto_medium), Typeface.NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationText.setEnabled(true);
            vibrateSoundLayout.setVisibility(View.VISIBLE);
            timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (busy) {
                        return;
                    }
                    busy = true;
                    // The picker opens at the current hour and minute, and a confirmed time
                    // replaces them and the shown label.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(FolicRemindSetActivity.this,
                            hour, minute, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(int rHour, int rMinute) {
                            hour = rHour;
                            minute = rMinute;
                            notificationTimeView.setText(DateHelper.formatClockTime(FolicRemindSetActivity.this, hour, minute));
                        }
                    });
                    timePickerDialog.setTitleText(getString(R.string.notification_time));
                    timePickerDialog.show();
                }
            });
            notificationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ViewGroup.LayoutParams lp = underlineView.getLayoutParams();
                    float density = getResources().getDisplayMetrics().density;
                    if (hasFocus) {
                        notificationText.setTextColor(getResources().getColor(R.color.npc_white_purple));
                        underlineView.setImageDrawable(getResources().getDrawable(R.color.npc_white_purple));
                        // Underline is 2 dp while focused and 1 dp otherwise, truncated to pixels.
                        // At density 1.5 that is 3 px focused and 1 px unfocused, since (int) 1.5
                        // is 1.
                        lp.height = (int) (2 * density);
                    } else {
                        lp.height = (int) density;
                        underlineView.setImageDrawable(getResources().getDrawable(R.color.npc_setting_edittext_underline_color));
                    }
                    underlineView.setLayoutParams(lp);
                }
            });
            soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On API 26 and later an app cannot change a channel's sound after creating
                    // it, so an existing channel is edited in the system settings and the result
                    // read back under request 9999. Without a channel, the picker opens with the
                    // current sound preselected, and its result arrives under request 0.
                    if (ChannelUtils.channelExists(FolicRemindSetActivity.this, String.valueOf(MODEL))) {
                        ChannelUtils.openChannelSettings(FolicRemindSetActivity.this, String.valueOf(MODEL));
                    } else {
                        PeriodSettings.getInstance().showCalendarGrid = false;
                        try {
                            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringUrl));
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Refreshes the sound name each time the reminder is turned on, since the row was
            // hidden while it was off.
            ringtoneNameView.setText(ChannelUtils.getSoundTitle(this, ringUrl, ringPath));
        } else {
            // Off state: time and text are greyed, the arrow changes, and the sound row is hidden.
            int color = getResources().getColor(R.color.black_34);
            timeTipView.setTextColor(color);
            notificationTimeView.setTextColor(color);
            if (AppUtils.isRtlLayout(this)) {
                notificationTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar_arrow, 0, 0, 0);
            } else {
                notificationTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar_arrow, 0);
            }
            notificationText.setTextColor(color);
            try {
                notificationText.setTypeface(Typeface.create(getString(R.string.roboto_regular), Typeface.NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            timeLayout.setOnClickListener(null);
            notificationText.setEnabled(false);
            notificationText.setOnFocusChangeListener(null);
            vibrateSoundLayout.setVisibility(View.GONE);
        }
    }
}
