/*
 * Lets the user configure one of four reminders, chosen by the integer "model" extra whose values
 * 1, 2, 4 and 64 also serve as bit flags, with a day offset, a time of day, a notification text
 * and a sound. onCreate runs initViews, which loads that model's saved JSON or falls back to the
 * current time and the default notification sound, and then setupToolbar, which creates the
 * model's notification channel, reads its enabled bit and wires the switch. applyEnabledState
 * activates or greys out the editors and attaches or removes their listeners. The fields are
 * shared state changed by those listeners, and saveSettings, reached through goBack, writes them
 * back as JSON, updates the flag bit, refreshes PeriodCache and closes the screen.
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
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.SettingsUtils;
import app.backup.UriUtils;
import app.backup.AppUtils;
import app.dialog.PopupList;
import app.dialog.TimePickerDialog;
import app.period.config.PeriodSettings;

import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.view.SettingEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodRemindSetActivity extends ToolbarActivity {
    /**
     * Mirrors this model's bit in the saved reminder flags. It is read in setupToolbar, flipped by
     * the switch and written back only in saveSettings.
     */
    private boolean reminderEnabled;
    /**
     * Day offset shown in dataView. The picker limits it to 0..14, and 0 means the same-day label.
     * It starts at 1, or 0 for model 64, until a saved value replaces it.
     */
    private int day;
    private int hour = 0;
    private int minute = 0;
    /**
     * Reminder kind. It picks the SettingsUtils key to read and write, the bit in the reminder
     * flags and the notification channel id, which is String.valueOf(model).
     */
    private int model;
    /**
     * Sound URI string and matching file path. Both are empty after a silent choice; ringUrl is
     * handed to the ringtone picker as the existing selection.
     */
    private String ringUrl = "";
    private String ringPath = "";

    private TextView reminderTipView;
    private TextView dataView;
    private TextView notificationTimeView;
    private TextView timeTipView;
    private SettingEditText notificationText;
    private ImageView underlineView;
    private TextView ringtoneNameView;
    private RelativeLayout switchLayout;
    private ImageView switchImage;
    private RelativeLayout reminderLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout soundLayout;
    private LinearLayout vibrateSoundLayout;

    private void initViews() {
        reminderTipView = findViewById(R.id.reminder_tip);
        dataView = findViewById(R.id.data);
        notificationTimeView = findViewById(R.id.notification_time);
        timeTipView = findViewById(R.id.time_tip);
        notificationText = findViewById(R.id.notification_text);
        underlineView = findViewById(R.id.text_underline);
        ringtoneNameView = findViewById(R.id.ringtone_name);
        switchLayout = findViewById(R.id.switch_layout);
        switchImage = findViewById(R.id.sc_reminder_switch);
        reminderLayout = findViewById(R.id.reminder_layout);
        timeLayout = findViewById(R.id.time_layout);
        vibrateSoundLayout = findViewById(R.id.vibrate_sound_layout);
        soundLayout = findViewById(R.id.sound_layout);
        // An intent without the extra edits model 1.
        model = getIntent().getIntExtra("model", 1);
        EventTracker.logSelectContent(this, "Reminder-" + model, "open");
        String reminderSetting = "";
        day = 1;
        // Any other model leaves reminderSetting empty, so the defaults branch runs but neither
        // switch sets any text.
        switch (model) {
            case 1:
                reminderSetting = SettingsUtils.getPeriodReminderJson(this);
                break;
            case 2:
                reminderSetting = SettingsUtils.getFertilityReminderJson(this);
                break;
            case 4:
                reminderSetting = SettingsUtils.getOvulationReminderJson(this);
                break;
            case 64:
                reminderSetting = SettingsUtils.getPeriodInputReminderJson(this);
                day = 0;
                break;
        }
        if (!reminderSetting.equals("")) {
            JSONObject jSon;
            try {
                jSon = new JSONObject(reminderSetting);
                // Keys missing from the stored JSON fall back: day keeps the per-model start
                // value, hour and minute become 0, and the sound fields become empty.
                day = jSon.optInt("day", day);
                ringUrl = jSon.optString("ringUrl", "");
                ringPath = jSon.optString("ringPath", "");
                hour = jSon.optInt("hour", 0);
                minute = jSon.optInt("minute", 0);
                notificationTimeView.setText(DateHelper.formatClockTime(this, hour, minute));
                String describe = jSon.optString("describe", "");
                // An empty description means the default text for the model is shown
                if (describe.equals("")) {
                    switch (model) {
                        case 1:
                            notificationText.setText(getString(LocalizedTimeText.choosePluralForm(this, day,
                                    R.string.period_is_coming_in_day, R.string.period_is_coming_in_days,
                                    R.string.period_is_coming_in_days_2), day));
                            break;
                        case 2:
                            notificationText.setText(getString(LocalizedTimeText.choosePluralForm(this, day,
                                    R.string.fertility_is_coming_in_day, R.string.fertility_is_coming_in_days,
                                    R.string.fertility_is_coming_in_days_2), day));
                            break;
                        case 4:
                            if (day == 0) {
                                notificationText.setText(getString(R.string.ovulation_day_tip));
                            } else {
                                notificationText.setText(getString(
                                        LocalizedTimeText.choosePluralForm(this, day,
                                                R.string.one_day_left_to_ovulation_day,
                                                R.string.x_days_left_to_ovulation_day,
                                                R.string.x_days_left_to_ovulation_day), day));
                            }
                            break;
                        case 64:
                            notificationText.setText(getString(R.string.period_input_default_notificaiton_text));
                            break;
                    }
                } else {
                    notificationText.setText(describe);
                }
                // Puts the cursor after the trimmed text. The trimmed length never exceeds the
                // real length, so the index stays in range, but it lands before any trailing
                // spaces.
                notificationText.setSelection(notificationText.getText()
                        .toString().trim().length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No saved setting, so the current clock time is proposed. Opening the screen at
            // 14:05, for example, yields hour 14 and minute 5.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            notificationTimeView.setText(DateHelper.formatClockTime(this, hour, minute));
            switch (model) {
                case 1:
                    notificationText.setText(getString(LocalizedTimeText.choosePluralForm(this, day,
                            R.string.period_is_coming_in_day, R.string.period_is_coming_in_days,
                            R.string.period_is_coming_in_days_2), day));
                    break;
                case 2:
                    notificationText.setText(getString(LocalizedTimeText.choosePluralForm(this, day,
                            R.string.fertility_is_coming_in_day, R.string.fertility_is_coming_in_days,
                            R.string.fertility_is_coming_in_days_2), day));
                    break;
                case 4:
                    if (day == 0) {
                        notificationText.setText(getString(R.string.ovulation_day_tip));
                    } else {
                        notificationText.setText(getString(
                                LocalizedTimeText.choosePluralForm(this, day,
                                        R.string.one_day_left_to_ovulation_day,
                                        R.string.x_days_left_to_ovulation_day,
                                        R.string.x_days_left_to_ovulation_day), day));
                    }
                    break;
                case 64:
                    notificationText.setText(getString(R.string.period_input_default_notificaiton_text));
                    break;
            }
            notificationText.setSelection(notificationText.getText().toString().trim().length());
            // The system default notification sound is preselected. If none exists, ringUrl keeps
            // its empty initial value, which counts as silent.
            Uri defaultRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (defaultRingUri != null) {
                ringUrl =defaultRingUri.toString();
            }
            ringPath = "";
        }
    }

    /**
     * Persists the edited reminder. It hides the keyboard, builds the JSON that initViews reads
     * back, sets or clears this model's flag bit, stores both, refreshes PeriodCache and finishes
     * the activity.
     */
    private void saveSettings() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notificationText.getWindowToken(), 0);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("day", day);
            json.put("hour", hour);
            json.put("minute", minute);
            // The text is trimmed before it is compared with the default, the same way the day
            // picker compares it, so trailing spaces don't make a default text look custom.
            String describe = notificationText.getText().toString().trim();
            switch (model) {
                // A text equal to the default for the current day is stored as "", so initViews
                // regenerates the localized default next time. For example, model 1 with day 3 and
                // the unchanged day-3 sentence saves describe "".
                case 1:
                    if (describe.equals(getString(LocalizedTimeText.choosePluralForm(this, day,
                            R.string.period_is_coming_in_day, R.string.period_is_coming_in_days,
                            R.string.period_is_coming_in_days_2), day))) {
                        json.put("describe", "");
                    } else {
                        json.put("describe", describe);
                    }
                    break;
                case 2:
                    if (describe.equals(getString(
                            LocalizedTimeText.choosePluralForm(this, day,
                                    R.string.fertility_is_coming_in_day,
                                    R.string.fertility_is_coming_in_days,
                                    R.string.fertility_is_coming_in_days_2), day))) {
                        json.put("describe", "");
                    } else {
                        json.put("describe", describe);
                    }
                    break;
                case 4:
                    if (day == 0) {
                        if (describe.equals(getString(R.string.ovulation_day_tip))) {
                            json.put("describe", "");
                        } else {
                            json.put("describe", describe);
                        }
                    } else {
                        if (describe.equals(getString(
                                LocalizedTimeText.choosePluralForm(this, day,
                                        R.string.one_day_left_to_ovulation_day,
                                        R.string.x_days_left_to_ovulation_day,
                                        R.string.x_days_left_to_ovulation_day), day))) {
                            json.put("describe", "");
                        } else {
                            json.put("describe", describe);
                        }
                    }
                    break;
                case 64:
                    if (describe.equals(getString(R.string.period_input_default_notificaiton_text))) {
                        json.put("describe", "");
                    } else {
                        json.put("describe", describe);
                    }
                    break;
            }
            // Vibration is always written as false; nothing on this screen changes it.
            json.put("isVibrate", false);
            json.put("ringUrl", ringUrl);
            json.put("ringPath", ringPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each model is one bit of the enabled reminder flags
        int reminderModel = SettingsUtils.getReminderFlags(this);
        // Setting uses OR and clearing uses AND NOT, so the other models' bits survive. For
        // example, flags 5 (models 1 and 4) with model 2 enabled give 5|2 = 7, and flags 5 with
        // model 4 disabled give 5&~4 = 1.
        switch (model) {
            case 1:
                reminderModel = reminderEnabled ? reminderModel | 1
                        : reminderModel & ~1;
                SettingsUtils.savePeriodReminder(this, json.toString());
                break;
            case 2:
                reminderModel = reminderEnabled ? reminderModel | 2
                        : reminderModel & ~2;
                SettingsUtils.saveFertilityReminder(this, json.toString());
                break;
            case 4:
                reminderModel = reminderEnabled ? reminderModel | 4
                        : reminderModel & ~4;
                SettingsUtils.saveOvulationReminder(this, json.toString());
                break;
            case 64:
                reminderModel = reminderEnabled ? reminderModel | 0x40
                        : reminderModel & ~0x40;
                SettingsUtils.savePeriodInputReminder(this, json.toString());
                break;
        }
        // The flags are saved after the model's JSON. PeriodCache is then refreshed so it sees
        // both the new setting and the new enabled bit.
        SettingsUtils.setReminderFlags(this, reminderModel);
        PeriodCache.getInstance().refreshCache(this, true);
        finish();
    }

    @Override
    public void setScreenName() {
        this.screenName = "经期提醒设置页面";
    }

    @Override
    public void goBack() {
        // Going back always saves; there is no path that discards edits. saveSettings already
        // finishes the activity.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notificationText.getWindowToken(), 0);
        saveSettings();
        finish();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // dataView shows the same-day label for 0, a localized "N days before" for models other
        // than 64, and a days-late text for model 64.
        if (day == 0) {
            dataView.setText(getString(R.string.same_day));
        } else {
            if (model != 64) {
                dataView.setText(getString(LocalizedTimeText.choosePluralForm(this, day,
                                R.string.day_before, R.string.days_before, R.string.days_before_2),
                        LocalizedTimeText.formatNumber(locale, day)));
            } else {
                dataView.setText(LocalizedTimeText.getDaysLateText(this, day));
            }
        }

        // One channel per model, with the model number as its id. Its sound comes from ringPath
        // and ringUrl, so initViews must have loaded them before this runs.
        String channelId = String.valueOf(model);
        int reminder = SettingsUtils.getReminderFlags(this);
        switch (model) {
            case 1:
                ChannelUtils.createChannel(this, channelId,
                        getString(R.string.period_alert, "", ""), ChannelUtils.getSoundUri(ringPath, ringUrl));
                setTitle(getString(R.string.legend_period));
                reminderEnabled = (reminder & 1) == 1;
                break;
            case 2:
                ChannelUtils.createChannel(this, channelId,
                        getString(R.string.fertility_alert, "", ""), ChannelUtils.getSoundUri(ringPath, ringUrl));
                setTitle(getString(R.string.fertile_active));
                reminderEnabled = (reminder & 2) == 2;
                break;
            case 4:
                ChannelUtils.createChannel(this, channelId,
                        getString(R.string.ovulation_alert, "", ""), ChannelUtils.getSoundUri(ringPath, ringUrl));
                setTitle(getString(R.string.ovulation_day));
                reminderEnabled = (reminder & 4) == 4;
                break;
            case 64:
                ChannelUtils.createChannel(this, channelId,
                        getString(R.string.period_input_reminder_title, "", ""), ChannelUtils.getSoundUri(ringPath, ringUrl));
                // English locales get a literal title instead of the resource string.
                if (locale.getLanguage().toLowerCase().equals("en")) {
                    setTitle("Period input");
                } else {
                    setTitle(getString(R.string.period_input_reminder_title, "", ""));
                }
                // The mask 0x40 equals 64, so this is true exactly when the model-64 bit is set.
                reminderEnabled = (reminder & 0x40) == 64;
                break;
        }

        // The switch image and the editors' state are set from the stored bit before the listener
        // is attached, so they match on entry.
        switchImage.setImageResource(reminderEnabled ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);

        applyEnabledState(reminderEnabled);

        // Toggling only changes the field, the image and the editors' state. Nothing is stored
        // until saveSettings runs.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reminderEnabled) {
                    reminderEnabled = false;
                    switchImage.setImageResource(R.drawable.icon_switch_off);
                } else {
                    reminderEnabled = true;
                    switchImage.setImageResource(R.drawable.icon_switch_on);
                }
                applyEnabledState(reminderEnabled);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // A null picked URI is the picker's silent choice, so both sound fields are
                    // cleared.
                    Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (pickedUri == null) {
                        ringUrl = "";
                        ringPath = "";
                        ringtoneNameView.setText(ChannelUtils.getSoundTitle(this, ringUrl, ringPath));
                    } else {
                        // A non-null URI that RingtoneManager can't open is ignored, and the
                        // previous sound stays selected.
                        Ringtone ringtone = RingtoneManager.getRingtone(this, pickedUri);
                        if (ringtone != null) {
                            ringUrl = pickedUri.toString();
                            ringPath = UriUtils.getPathFromUri(this, pickedUri);
                            ringtoneNameView.setText(ChannelUtils.getSoundTitle(this, ringUrl, ringPath));
                        }
                    }
                }
                break;
            case 9999:
                try {
                    // Returning from the system channel settings: read the sound back from the channel
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Channel sounds exist only on Android 8 and later. Any failure here, such
                        // as a missing channel, is caught below and the fields stay unchanged.
                        NotificationChannel channel = ChannelUtils.getChannel(this, String.valueOf(model));
                        Uri soundUri = channel.getSound();
                        Ringtone ring = null;
                        if (soundUri != null) {
                            ring = RingtoneManager.getRingtone(this, soundUri);
                        }
                        // A channel with no sound, or one that no Ringtone can play, is shown as
                        // silent and stored as empty.
                        if (soundUri == null || ring == null) {
                            ringUrl ="";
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
        setContentView(R.layout.activity_remind_period_set);
        initViews();
        setupToolbar();
    }

    /**
     * Switches every editor between an active look, where the text is purple with an edit arrow
     * and listeners are attached, and a greyed look, where listeners are removed. It is called on
     * entry and on each toggle, so listeners are attached again each time.
     */
    private void applyEnabledState(boolean enabled) {
        if (enabled) {
            int color = getResources().getColor(R.color.black_87);
            timeTipView.setTextColor(color);
            reminderTipView.setTextColor(color);
            color = getResources().getColor(R.color.npc_white_purple);
            dataView.setTextColor(color);
            notificationTimeView.setTextColor(color);
            // The arrow goes on the left in right-to-left layouts and on the right otherwise, so
            // it stays at the trailing edge of the text.
            if (AppUtils.isRtlLayout(this)) {
                dataView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_setting_edittext_arraw, 0, 0, 0);
                notificationTimeView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_setting_edittext_arraw, 0, 0, 0);
            } else {
                dataView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_setting_edittext_arraw, 0);
                notificationTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_setting_edittext_arraw, 0);
            }
            notificationText.setTextColor(color);
            try {
                // Typeface.create is wrapped in a try, so a font failure keeps the current
                // typeface and the rest of the setup still runs.
                notificationText.setTypeface(Typeface.create(getString(R.string.roboto_medium), Typeface.NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationText.setEnabled(true);
            vibrateSoundLayout.setVisibility(View.VISIBLE);
            timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // busy is checked and set before the dialog opens, so a second tap while the
                    // flag is set does nothing.
                    if (busy) {
                        return;
                    }
                    busy = true;
                    // The dialog starts at the current hour and minute. A chosen time only updates
                    // the fields and the label; it is stored by saveSettings.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(PeriodRemindSetActivity.this,
                            hour, minute, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(int rHour, int rMinute) {
                            hour = rHour;
                            minute = rMinute;
                            notificationTimeView.setText(DateHelper
                                    .formatClockTime(PeriodRemindSetActivity.this, hour, minute));
                        }
                    });
                    timePickerDialog.setTitleText(getString(R.string.notification_time));
                    timePickerDialog.show();
                }
            });
            reminderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds 15 labels for offsets 0..14. The list index equals the offset, so the
                    // selected position is used directly as day.
                    String[] days = new String[15];
                    for (int i = 0; i < 15; i++) {
                        if (i == 0) {
                            days[i] = getString(R.string.same_day);
                        } else {
                            if (model != 64) {
                                days[i] = getString(LocalizedTimeText.choosePluralForm(PeriodRemindSetActivity.this, i,
                                        R.string.day_before, R.string.days_before, R.string.days_before_2), LocalizedTimeText.formatNumber(locale, i));
                            } else {
                                days[i] = LocalizedTimeText.getDaysLateText(PeriodRemindSetActivity.this, i);
                            }
                        }
                    }
                    // The current day is passed as the preselected item.
                    PopupList.show(PeriodRemindSetActivity.this,
                            dataView, days, day, new PopupList.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Only replace the text if it is still the default for the old day
                            boolean changeContent = false;
                            // The check uses the old day, because day is only reassigned below.
                            // For example, model 2 moving from day 1 to day 5 replaces the text
                            // only if it still reads the day-1 default.
                            switch (model) {
                                case 1:
                                    if (notificationText.getText().toString().trim().equals(getString(
                                            LocalizedTimeText.choosePluralForm(PeriodRemindSetActivity.this, day,
                                                    R.string.period_is_coming_in_day, R.string.period_is_coming_in_days,
                                                    R.string.period_is_coming_in_days_2), day))) {
                                        changeContent = true;
                                    }
                                    break;
                                case 2:
                                    if (notificationText.getText().toString().trim().equals(getString(
                                            LocalizedTimeText.choosePluralForm(PeriodRemindSetActivity.this, day,
                                                    R.string.fertility_is_coming_in_day, R.string.fertility_is_coming_in_days,
                                                    R.string.fertility_is_coming_in_days_2), day))) {
                                        changeContent = true;
                                    }
                                    break;
                                case 4:
                                    if (day == 0) {
                                        if (notificationText.getText().toString().trim().equals(
                                                getString(R.string.ovulation_day_tip))) {
                                            changeContent = true;
                                        }
                                    } else {
                                        if (notificationText.getText().toString().trim().equals(getString(
                                                LocalizedTimeText.choosePluralForm(PeriodRemindSetActivity.this, day,
                                                        R.string.one_day_left_to_ovulation_day,
                                                        R.string.x_days_left_to_ovulation_day,
                                                        R.string.x_days_left_to_ovulation_day), day))) {
                                            changeContent = true;
                                        }
                                    }
                                    break;
                                case 64:
                                    if (notificationText.getText().toString().trim()
                                            .equals(getString(R.string.period_input_default_notificaiton_text))) {
                                        changeContent = true;
                                    }
                                    break;
                            }
                            // The new day is applied first, so the label and any regenerated text
                            // below use the new value.
                            day = position;
                            if (day == 0) {
                                dataView.setText(getString(R.string.same_day));
                            } else if (model != 64) {
                                dataView.setText(getString(
                                        LocalizedTimeText.choosePluralForm(PeriodRemindSetActivity.this,
                                                day, R.string.day_before, R.string.days_before, R.string.days_before_2),
                                        LocalizedTimeText.formatNumber(locale, day)));
                            } else {
                                dataView.setText(LocalizedTimeText.getDaysLateText(PeriodRemindSetActivity.this, day));
                            }
                            // Text the user has edited is kept; only a text that matched the old
                            // default is swapped for the new day's default.
                            if (changeContent) {
                                switch (model) {
                                    case 1:
                                        notificationText.setText(getString(
                                                LocalizedTimeText.choosePluralForm(PeriodRemindSetActivity.this,
                                                        day, R.string.period_is_coming_in_day,
                                                        R.string.period_is_coming_in_days,
                                                        R.string.period_is_coming_in_days_2), day));
                                        break;
                                    case 2:
                                        notificationText.setText(getString(LocalizedTimeText.choosePluralForm(PeriodRemindSetActivity.this,
                                                        day, R.string.fertility_is_coming_in_day,
                                                        R.string.fertility_is_coming_in_days,
                                                        R.string.fertility_is_coming_in_days_2), day));
                                        break;
                                    case 4:
                                        if (day == 0) {
                                            notificationText.setText(getString(R.string.ovulation_day_tip));
                                        } else {
                                            notificationText.setText(getString(LocalizedTimeText.choosePluralForm(
                                                    PeriodRemindSetActivity.this, day,
                                                    R.string.one_day_left_to_ovulation_day,
                                                    R.string.x_days_left_to_ovulation_day,
                                                    R.string.x_days_left_to_ovulation_day), day));
                                        }
                                        break;
                                    case 64:
                                        notificationText.setText(getString(R.string.period_input_default_notificaiton_text));
                                        break;
                                }
                                notificationText.setSelection(notificationText.getText()
                                        .toString().trim().length());
                            }
                        }
                    });
                }
            });
            notificationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The underline's thickness follows focus, and its color is set by drawable.
                    ViewGroup.LayoutParams lp = underlineView.getLayoutParams();
                    if (hasFocus) {
                        notificationText.setTextColor(getResources()
                                .getColor(R.color.npc_white_purple));
                        underlineView.setImageDrawable(getResources()
                                .getDrawable(R.color.npc_white_purple));
                        // Focused gives 2dp and unfocused 1dp, converted to pixels by density. On
                        // a density of 3.0 that is 6px and 3px.
                        lp.height = (int) (1 * 2 * getResources().getDisplayMetrics().density);
                    } else {
                        lp.height = (int) (1 * getResources().getDisplayMetrics().density);
                        underlineView.setImageDrawable(getResources()
                                .getDrawable(R.color.npc_setting_edittext_underline_color));
                    }
                    underlineView.setLayoutParams(lp);
                }
            });
            soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If this model's channel already exists, the sound is edited in the system
                    // channel settings, because on Android 8+ an app can't change a created
                    // channel's sound. Otherwise the ringtone picker is opened with request code
                    // 0.
                    if (ChannelUtils.channelExists(PeriodRemindSetActivity.this, String.valueOf(model))) {
                        ChannelUtils.openChannelSettings(PeriodRemindSetActivity.this, String.valueOf(model));
                    } else {
                        PeriodSettings.getInstance().showCalendarGrid = false;
                        try {
                            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                            // The current ringUrl is passed as the existing selection; an empty
                            // string parses to an empty Uri.
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringUrl));
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The sound label is refreshed from the current fields each time the editors are
            // activated.
            ringtoneNameView.setText(ChannelUtils.getSoundTitle(this, ringUrl, ringPath));
        } else {
            // Greyed state: one grey color for labels, values and text, with a plain arrow in
            // place of the edit arrow.
            int color = getResources().getColor(R.color.black_34);
            timeTipView.setTextColor(color);
            reminderTipView.setTextColor(color);
            dataView.setTextColor(color);
            notificationTimeView.setTextColor(color);
            if (AppUtils.isRtlLayout(this)) {
                dataView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_calendar_arrow, 0, 0, 0);
                notificationTimeView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_calendar_arrow, 0, 0, 0);
            } else {
                dataView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_calendar_arrow, 0);
                notificationTimeView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_calendar_arrow, 0);
            }
            notificationText.setTextColor(color);
            try {
                notificationText.setTypeface(Typeface.create(getString(R.string.roboto_regular), Typeface.NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The time and day listeners and the focus listener are removed, and the text is
            // disabled, so nothing can be edited while the reminder is off. soundLayout keeps its
            // listener, but vibrateSoundLayout is hidden below.
            timeLayout.setOnClickListener(null);
            reminderLayout.setOnClickListener(null);
            notificationText.setEnabled(false);
            notificationText.setOnFocusChangeListener(null);
            vibrateSoundLayout.setVisibility(View.GONE);
        }
    }

}
