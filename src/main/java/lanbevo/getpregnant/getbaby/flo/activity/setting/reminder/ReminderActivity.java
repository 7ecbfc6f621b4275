/*
 * Shows the reminder settings screen: a list of period, fertile, ovulation, period-input and
 * folic-acid reminders built from stored settings, plus an optional banner that guides the user to
 * enable notifications. onCreate decides whether the banner is needed, builds the RecyclerView and
 * adapter, then sets up the toolbar; onResume rebuilds the reminder rows every time the screen
 * returns to the front. The activity and ReminderAdapter share one RecordCollection, which
 * refreshReminderItems fills in place before telling the adapter to redraw. Tapping a row ends up
 * in openRemindSetting, which opens the matching detail screen.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ReminderAdapter;
import app.period.config.PeriodSettings;
import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.NotificationGuide;
import app.backup.SettingsUtils;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.autocheck.AutoCheckStore;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.RecordCollection;
import lanbevo.getpregnant.getbaby.flo.model.Reminder;

import org.json.JSONException;
import org.json.JSONObject;

// 设置提醒
public class ReminderActivity  extends ToolbarActivity {

    private RecyclerView recyclerView;
    /**
     * Shared with the adapter, so refreshReminderItems changes this same object rather than
     * replacing it; the adapter only sees new data after notifyDataSetChanged.
     */
    private RecordCollection reminderSettings;
    private ReminderAdapter adapter;
    /**
     * Set in onCreate before setupToolbar reads it; when false, setupToolbar never shows the
     * banner.
     */
    private boolean needAdBanner = false;

    /**
     * Must run before the first onResume, because refreshReminderItems writes into
     * reminderSettings and calls the adapter created here.
     */
    private void initRecyclerView() {
        this.reminderSettings = new RecordCollection();
        // The values 2 and 1 are passed to ReminderAdapter as they stand; how they are used is up
        // to the adapter.
        ArrayList<Integer> disabledItems = new ArrayList<>();
        disabledItems.add(Integer.valueOf(2));
        disabledItems.add(Integer.valueOf(1));
        adapter = new ReminderAdapter(this, disabledItems, this.reminderSettings);
        this.recyclerView = findViewById(R.id.recycle_view_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 1 is the vertical orientation constant, so rows stack top to bottom.
        linearLayoutManager.setOrientation(1);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, the full refresh after each resume redraws rows without change
        // animations.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * Can run more than once, from setupToolbar and again from onResume, so the container is
     * cleared first to avoid stacking two banners.
     */
    private void showBanner() {
        final LinearLayout adLayout = findViewById(R.id.ad_layout);
        // Layouts without an ad_layout container get no banner.
        if (adLayout == null) {
            return;
        }
        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();
        ViewGroup.LayoutParams params = adLayout.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adLayout.setLayoutParams(params);
        }
        View bannerView = LayoutInflater.from(this).inflate(R.layout.banner_enable_reminder, (ViewGroup) null);
        // A tap opens the notification-enable dialog; the banner is removed only when the dialog
        // reports success, so it stays visible after a cancel.
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                NotificationGuide.getInstance().showEnableDialog(ReminderActivity.this, new NotificationGuide.ResultCallback() { 
                    @Override 
                    public void onResult(boolean success) {
                        if (success && adLayout != null) {
                            adLayout.removeAllViews();
                        }
                    }
                });
                EventTracker.logSelectContent(ReminderActivity.this, "通知问题", "自启设置");
            }
        });
        adLayout.addView(bannerView);
        // Logs that the banner was shown; the click handler logs a separate event when it is
        // tapped.
        EventTracker.logSelectContent(this, "通知问题", "提示用户off");
    }

    // 类型 1,2,4,64 打开经期提醒设置，65 打开叶酸提醒设置
    public void openRemindSetting(int model) {
        // These codes equal the bit values tested in refreshReminderItems (1 period, 2 fertile, 4
        // ovulation, 64 period input), and the code is passed on as the "model" extra so one
        // detail screen can serve all four. Any other value except 65 does nothing.
        if (model == 1 || model == 2 || model == 4 || model == 64) {
            EventTracker.logSelectContent(this,  screenName, "go period-" + String.valueOf(model));
            Intent intent = new Intent(this, PeriodRemindSetActivity.class);
            intent.putExtra("model", model);
            startActivity(intent);
        } else if (model == 65) {
            EventTracker.logSelectContent(this, screenName, "go folic");
            // Setting the show flag before launching means the folic row is no longer hidden when
            // onResume rebuilds the list on return.
            AppPrefs.setShowFolic(this, true);
            startActivity(new Intent(this, FolicRemindSetActivity.class));
        }
    }

    @Override 
    public void setScreenName() {
        this.screenName = "提醒页面";
    }

    @Override 
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(getString(R.string.set_reminders));
        // Both conditions must hold: the flag decided in onCreate, and NotificationGuide still
        // reporting that guidance is needed.
        if (needAdBanner && NotificationGuide.getInstance().needsNotificationGuide(this)) {
            showBanner();
        }
    }

    public void refreshReminderItems() {
        // The total is a bitmask of enabled reminders; for example 5 (1 | 4) marks the period and
        // ovulation rows done and the fertile and input rows not done.
        this.reminderSettings.setTotal(SettingsUtils.getReminderFlags(this));
        ArrayList<Reminder> reminders = new ArrayList<>();
        Reminder periodReminder = new Reminder();
        periodReminder.setId(R.string.legend_period);
        periodReminder.setTitle(getString(R.string.legend_period));

        // Each enabled row reads its saved JSON and shows the time, with missing hour or minute
        // falling back to 12:00. If parsing fails, the description is left unset but the row is
        // still marked done.
        if ((1 & this.reminderSettings.getTotal()) == 1) {
            String periodJson = SettingsUtils.getPeriodReminderJson(this);
            try {
                JSONObject jsonObject = new JSONObject(periodJson);
                String timeStr = DateHelper.formatClockTime(this,
                        jsonObject.optInt("hour", 12),
                        jsonObject.optInt("minute", 0));
                periodReminder.setDescription(timeStr);

            } catch (Exception ignored) {
            }
            periodReminder.setDone(true);

        } else {
            periodReminder.setDone(false);
            periodReminder.setDescription("");
        }
        reminders.add(periodReminder);

        Reminder fertileReminder = new Reminder();
        fertileReminder.setId(R.string.fertile_active);
        fertileReminder.setTitle(getString(R.string.fertile_active));

        if ((this.reminderSettings.getTotal() & 2) == 2) {
            String fertileJson = SettingsUtils.getFertilityReminderJson(this);
            try {
                JSONObject jsonObject = new JSONObject(fertileJson);
                String timeStr = DateHelper.formatClockTime(this,
                        jsonObject.optInt("hour", 12),
                        jsonObject.optInt("minute", 0));
                fertileReminder.setDescription(timeStr);

            } catch (Exception ignored) {
            }
            fertileReminder.setDone(true);
        } else {
            fertileReminder.setDone(false);
            fertileReminder.setDescription("");
        }
        reminders.add(fertileReminder);

        Reminder ovulationReminder = new Reminder();
        ovulationReminder.setId(R.string.ovulation_day);
        ovulationReminder.setTitle(getString(R.string.ovulation_day));

        if ((this.reminderSettings.getTotal() & 4) == 4) {
            String ovulationJson = SettingsUtils.getOvulationReminderJson(this);
            try {
                JSONObject jsonObject = new JSONObject(ovulationJson);
                String timeStr = DateHelper.formatClockTime(this,
                        jsonObject.optInt("hour", 12),
                        jsonObject.optInt("minute", 0));
                ovulationReminder.setDescription(timeStr);

            } catch (Exception ignored) {
            }
            ovulationReminder.setDone(true);
        } else {
            ovulationReminder.setDone(false);
            ovulationReminder.setDescription("");
        }
        reminders.add(ovulationReminder);
        Reminder inputReminder = new Reminder();
        inputReminder.setId(R.string.period_input_reminder_title);
        // English locales get a literal title; other locales fill the format string with two empty
        // arguments.
        if (locale.getLanguage().toLowerCase().equals("en")){  
            inputReminder.setTitle("Period input");
        }else{
            inputReminder.setTitle(getString(R.string.period_input_reminder_title, "", ""));  
        }
        // The tip text is the fallback description. An enabled row replaces it with the saved
        // time, but keeps it if parsing fails; a disabled row clears it.
        inputReminder.setDescription(getString(R.string.period_input_tip));
        
        if ((this.reminderSettings.getTotal() & 64) == 64) {
            String inputJson = SettingsUtils.getPeriodInputReminderJson(this);
            
            try {
                JSONObject jsonObject = new JSONObject(inputJson);
                 
                String timeStr = DateHelper.formatClockTime(this,
                        jsonObject.optInt("hour", 12),
                        jsonObject.optInt("minute", 0));
                                inputReminder.setDescription(timeStr);
 
            } catch (Exception ignored) {
            }

            inputReminder.setDone(true);
        } else {  
            inputReminder.setDone(false);
            inputReminder.setDescription("");
        }
        reminders.add(inputReminder);
        // The four main rows and the folic row are kept in separate lists of the same
        // RecordCollection.
        reminderSettings.setItems(reminders);

        ArrayList<Reminder> extraReminders = new ArrayList<>();
        Reminder folicReminder = new Reminder();
        folicReminder.setId(R.string.folic);
        folicReminder.setTitle(this.getString(R.string.folic));
        // 隐藏
        folicReminder.setHidden(!AppPrefs.isShowFolic(this));

        //设置叶酸保存的数据
        String folicJson = SettingsUtils.getFolicReminderJson(this);
        // Unlike the other rows, folic state comes from an "enable" field in its JSON rather than
        // a bit in the total, and its hour defaults to 0 instead of 12. An empty string means it
        // was never saved.
        if (folicJson.equals("")) {
            folicReminder.setDone(false);
            folicReminder.setDescription("");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(folicJson);
                boolean added = jsonObject.optBoolean("enable");
                if (added) {
                    String dateStr = DateHelper.formatClockTime(this,
                            jsonObject.optInt("hour", 0),
                            jsonObject.optInt("minute", 0));
                    folicReminder.setDescription(dateStr);
                    folicReminder.setDone(true);
                } else {
                    folicReminder.setDone(false);
                    folicReminder.setDescription("");
                }
            } catch (JSONException e) {
                // A parse error only prints the trace, so the row keeps whatever done state and
                // description the new Reminder starts with.
                e.printStackTrace();
            }
        }

        extraReminders.add(folicReminder);
        reminderSettings.setExtraItems(extraReminders);
        //刷新列表
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_reminder);
        
        // The banner is wanted only when the store's dialog flag is on (it stays on until a key is
        // written) and the stored permission level is not above 1.
        if ((AutoCheckStore.getInstance().shouldShowHuaweiDialog(this) && 
             !AutoCheckStore.getInstance().hasGrandPermission(this))) {
            needAdBanner = true;
        }
        
        initRecyclerView();
        // Called explicitly after setContentView, since it reads needAdBanner and looks up
        // ad_layout in the inflated layout.
        setupToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so changes made in the detail screens show up when the user
        // comes back.
        refreshReminderItems();
        if (PeriodSettings.getInstance().pregnantMode){
            // The shared flag is reset before showing the banner, so this path shows it once. It
            // does not check needAdBanner.
            PeriodSettings.getInstance().pregnantMode = false;
            showBanner();
        }
    }

}
