/*
 * Runs the app's first-launch setup. A landing screen offers either a new-user questionnaire or a
 * sign-in that restores data from the cloud. The questionnaire is a chain of layouts inside this
 * one activity: forward methods (moveTo…, showDateStep, showPeriodType) and backward methods
 * (backTo…) swap layouts with ViewAnimator and update the progress bar and step text, and the back
 * key and back arrow pick the backward method from whichever layout is visible. The answers live
 * in fields that all handlers share: wheel values whose sign marks a 'not sure' tick, the
 * selectedDate flag, and dayMap, which holds calendar day entries keyed by a yyyymmdd number.
 * saveSettings turns these into settings and a period or pregnancy record, then opens TabActivity
 * and finishes; the sign-in path runs a cloud sync instead and does the same when the sync
 * succeeds.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.backup.AppPrefs;
import app.backup.AppUtils;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.feedback.util.ScreenUtils;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.backup.ViewAnimator;
import android.util.Base64;
import app.backup2.CloudSync;
import app.backup2.SyncCallback;
import app.calendar.adapter.EditCalendarAdapter;
import app.period.config.PeriodSettings;
import app.database.DataAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.User;
import lanbevo.getpregnant.getbaby.flo.view.CycleWheelView;
import lanbevo.getpregnant.getbaby.flo.view.MyRecyclerView;
import lanbevo.getpregnant.getbaby.flo.view.WelcomeProgressView;
import lanbevo.getpregnant.getbaby.flo.view.calendar.edit.DayEditor.CalendarChangeListener;

public class WelcomeActivity extends BaseActivity {
    private View rootLayout1, rootLayout2, newUserButton, restoreButton, cycleTypeLayout, pregnancyTypeLayout, startTypeLayout, endTypeLayout;

    private View content0Layout, content1Layout, content2Layout, pregnancyLayout, dateContentLayout, weekLayout, periodTypeLayout;
    private View nextBackground, nextButton, notSureDateLayout, notSureLayout2, notSureLayout1, notSurePregnancyLayout;
    private MyRecyclerView calendarView;
    /**
     * Calendar day entries keyed by yyyymmdd number. The calendar adapter is given this same map,
     * and updateNextButton and saveSettings count or read its active entries. showDateStep also
     * seeds it with hidden, inactive entries for days that must not be picked, so on those screens
     * its size is not the number of picked days.
     */
    private HashMap<Long, NotificationSettings> dayMap;
    private ProgressDialog syncDialog;
    private CycleWheelView periodWheel, cycleWheel, pregnancyWheel;
    private TextView[] weekDayLabels = new TextView[7];
    private WelcomeProgressView progressView;
    private ImageView backButton, tipIcon, notSureIcon2, notSureIcon1, notSureDateIcon, notSurePregnancyIcon;

    /**
     * True once the pregnancy tile was chosen. It selects the save branch in saveSettings and the
     * back target from the date screen, and it makes a single picked day mandatory in
     * updateNextButton.
     */
    private boolean pregnancyMode = false;
    private EditCalendarAdapter calendarAdapter;
    /**
     * selectedDate is a yyyymmdd number when set, 0 for no date and -1 when 'not sure' is ticked
     * for the date. todayMillis is the start of today, captured when a calendar screen opens and
     * used to find the month to scroll to.
     */
    private long selectedDate, todayMillis;
    private TextView stepText, dateTitle, nextText, cycleUnitText, periodUnitText;
    /**
     * Wheel answers, starting at their defaults. A negative value means the matching 'not sure'
     * option is ticked; negating keeps the size, so unticking restores the last wheel value (28
     * becomes -28, then 28 again). pregnancyWeek is forced negative only by the pregnancy 'not
     * sure' tile and made positive again in backToPregnancyDate or by the wheel.
     */
    private int cycleLength = 28, periodLength = 4, pregnancyWeek = 4;
    /**
     * Which date the pregnancy calendar asks for: 1 for the start of the last period, 2 for the
     * due date, or 0 when no date is asked and saveSettings uses the week wheel instead.
     */
    private int setupStep = 0;
    /**
     * Number of rows shown by the three wheels, lowered to 3 on small screens in initViews; it
     * must be set before setupListeners passes it to setWheelSize.
     */
    private int wheelSize = 5;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 123) {
            IdpResponse.fromResultIntent(resultData);
            if (resultCode == RESULT_OK) {
                EventTracker.logSelectContent(this, "三方登录", "登陆方式选择-欢迎页面-成功");
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    Log.e("firebase", user.getEmail() + ":" + user.getDisplayName());
                    syncAvatar(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null, user.getDisplayName());
                    // A false result from initUser gets one more attempt, and the second result is
                    // not checked. The uid is then set to 0, the same value saveSettings uses,
                    // before the sync starts.
                    if (!DataAccess.initUser(this)) {
                        DataAccess.initUser(this);
                    }
                    SettingsUtils.setUid(this, 0);
                    syncAfterLogin("登录并同步");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is drawn under the status bar (LAYOUT_FULLSCREEN), which is why initViews
        // pads the root layouts by the status-bar height. From API 23 the light-status-bar flag
        // also makes the status icons dark.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setContentView(R.layout.activity_welcome);
        SettingsUtils.initDefaults(this);
        // initViews must run before setupListeners, which uses every view that initViews looks up.
        initViews();
        setupListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while busy. Inside the questionnaire it steps back one screen and is
        // consumed. On the landing screen it falls through to the default handling after
        // blockBriefly. The chain tests content0 first and ends with the date screen, which has no
        // test of its own: it is whatever remains, and it returns to the period-type screen in
        // pregnancy mode and to the cycle-length wheel otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (busy) {
                return true;
            }
            busy = true;
            if (rootLayout1.getVisibility() != View.VISIBLE) {
                if (content0Layout.getVisibility() == View.VISIBLE) {
                    backToRoot();
                } else if (content1Layout.getVisibility() == View.VISIBLE) {
                    backToStart();
                } else if (content2Layout.getVisibility() == View.VISIBLE) {
                    backToCycleLength();
                } else if (pregnancyLayout.getVisibility() == View.VISIBLE) {
                    backToStartFromPregnancy();
                } else if (periodTypeLayout.getVisibility() == View.VISIBLE) {
                    backToPregnancyDate();
                } else if (pregnancyMode) {
                    backToPeriodType();
                } else {
                    backToPeriodLength();
                }
                return true;
            }
            blockBriefly();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared hideMenses flag on the PeriodSettings singleton each time the activity
        // comes to the foreground.
        PeriodSettings.getInstance().hideMenses = false;
    }

    @Override
    public void setScreenName() {
        screenName = "WelcomeActivity";
    }

    /**
     * Reached from the pregnancy 'not sure' tile. It shows the choice between entering the last
     * period start and the due date; prepareStepTwo resets setupStep to 0 and hides Next, so the
     * screen is left through one of the two tiles or by going back.
     */
    private void showPeriodType() {
        EventTracker.logSelectContent(this, screenName, "changeView-nextToContent5");
        prepareStepTwo();
        ViewAnimator.hideForward(this, pregnancyLayout);
        ViewAnimator.showForward(this, periodTypeLayout);
    }

    /**
     * Goes back from the period-length wheel to the tracking-type choice. resetProgress empties
     * the bar and step text because the type screen is not a numbered step.
     */
    private void backToStart() {
        EventTracker.logSelectContent(this, screenName, "changeView-preToContent0from1");
        resetProgress();
        ViewAnimator.showBackward(this, content0Layout);
        ViewAnimator.hideBackward(this, content1Layout);
    }

    /**
     * Goes back from the pregnancy week wheel to the tracking-type choice, with the header cleared
     * the same way.
     */
    private void backToStartFromPregnancy() {
        EventTracker.logSelectContent(this, screenName, "changeView-preToContent0from4");
        resetProgress();
        ViewAnimator.showBackward(this, content0Layout);
        ViewAnimator.hideBackward(this, pregnancyLayout);
    }


    /**
     * Goes back from the cycle-length wheel (content2) to the period-length wheel (content1),
     * which is step 1 of 3.
     */
    private void backToCycleLength() {
        EventTracker.logSelectContent(this, screenName, "changeView-preToContent1");
        showStepOne();
        ViewAnimator.showBackward(this, content1Layout);
        ViewAnimator.hideBackward(this, content2Layout);
    }

    /**
     * Goes back from the date calendar to the cycle-length wheel, step 2 of 3. Days picked on the
     * calendar stay in dayMap until moveToDateStep clears it again.
     */
    private void backToPeriodLength() {
        EventTracker.logSelectContent(this, screenName, "changeView-preToContent2");
        showStepTwo();
        ViewAnimator.showBackward(this, content2Layout);
        ViewAnimator.hideBackward(this, dateContentLayout);
    }

    /**
     * Goes back from the period-type choice to the week wheel. The week is made positive again, so
     * the 'not sure' tick is cleared and showStepThree draws the empty circle.
     */
    private void backToPregnancyDate() {
        EventTracker.logSelectContent(this, screenName, "changeView-preToContent4");
        pregnancyWeek = Math.abs(pregnancyWeek);
        showStepThree();
        ViewAnimator.showBackward(this, pregnancyLayout);
        ViewAnimator.hideBackward(this, periodTypeLayout);
    }

    /**
     * Goes back from the pregnancy date calendar to the start/due-date choice. prepareStepTwo sets
     * setupStep back to 0 until a tile is picked again.
     */
    private void backToPeriodType() {
        EventTracker.logSelectContent(this, screenName, "changeView-preToContent5");
        prepareStepTwo();
        ViewAnimator.showBackward(this, periodTypeLayout);
        ViewAnimator.hideBackward(this, dateContentLayout);
    }

    /**
     * Returns to the landing screen and puts every answer back to its default. The wheels are
     * re-enabled and reset to 28 and 4 days and week 4, the date is cleared and dayMap emptied, so
     * a new pass starts fresh. pregnancyMode is left as it is; it is set again when a type tile is
     * tapped.
     */
    private void backToRoot() {
        EventTracker.logSelectContent(this, screenName, "changeView-preToRoot1");
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // wheel positions are offset by the smallest selectable value
        cycleLength = 28;
        setWheelEnabled(cycleWheel, cycleUnitText, true);
        cycleWheel.setSelection(cycleLength - 16);
        periodLength = 4;
        setWheelEnabled(periodWheel, periodUnitText, true);
        periodWheel.setSelection(periodLength - 1);
        pregnancyWeek = 4;
        setWheelEnabled(pregnancyWheel, null, true);
        pregnancyWheel.setSelection(pregnancyWeek - 1);
        selectedDate = 0;
        dayMap.clear();
        calendarAdapter.notifyDataSetChanged();
        scrollToSelectedDate();
        ViewAnimator.showBackward(this, rootLayout1);
        ViewAnimator.hideBackward(this, rootLayout2);
    }

    /**
     * Builds the result from the shared answers and commits it. In pregnancy mode it inserts a
     * PeriodCompat with a 280-day cycle and the pregnancy flag. The record is dated by the picked
     * start day (setupStep 1), the picked due date (setupStep 2) or the week wheel (otherwise),
     * and a missing pick returns without saving. In cycle mode both lengths are stored, and a
     * period is added only when a start day is known. Both paths then prepare the local user,
     * reset the backup tip count and open TabActivity.
     */
    private void saveSettings() {
        blockBriefly();
        boolean completed;
        PeriodCompat pc;
        if (pregnancyMode) {
            pc = new PeriodCompat();
            pc.setUid(0);
            pc.setCycle(280);
            pc.setPregnancy(true);
            pc.setPeriod(4);
            completed = false;
            if (setupStep == 1) {
                // Takes the first active entry in HashMap iteration order. Inactive entries seeded
                // by showDateStep are skipped, and updateNextButton turns Done purple only when
                // exactly one entry is active.
                for (long ymdNumber : dayMap.keySet()) {
                    if (dayMap.get(ymdNumber).isActive()) {
                        pc.setDbStart(ymdNumber);
                        completed = true;
                        break;
                    }
                }

                if (!completed) {
                    return;
                }
                EventTracker.logSelectContent(this, screenName, "点击-Save-怀孕-start");
            } else if (setupStep == 2) {
                for (long ymdNumber : dayMap.keySet()) {
                    if (dayMap.get(ymdNumber).isActive()) {
                        // the selected day is the due date; the pregnancy started 279 days before it
                        pc.setStart(DateHelper.shiftDays(DateHelper.yyyymmddToMillis(ymdNumber), -279));
                        completed = true;
                        break;
                    }
                }

                if (!completed) {
                    return;
                }
                // pregnancyDate is set to 1 only on the due-date path.
                pc.setPregnancyDate(1);
                EventTracker.logSelectContent(this, screenName, "点击-Save-怀孕-end");
            } else {
                // Week n means n - 1 whole weeks have passed: week 4 puts the start 21 days before
                // today, and week 1 puts it at today.
                pc.setStart(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -(pregnancyWeek - 1) * 7));
                EventTracker.logSelectContent(this, screenName, "点击-Save-怀孕-week");
            }
            DataAccess.insertPeriod(this, pc, true);
            PeriodSettings.getInstance().loadPeriodsIfEmpty(this);
            SettingsUtils.setPregnancyMode(this, true);
        } else {
            // dayMap is empty when nothing was picked or the date was marked 'not sure'. With both
            // lengths unknown there is nothing to save, so the method returns. Otherwise
            // selectedDate is set to 0 (also clearing a -1), so no period is added.
            if (dayMap.size() == 0) {
                if (cycleLength < 0 && periodLength < 0) {
                    EventTracker.logSelectContent(this, screenName, "点击-Save-input nothing");
                    return;
                } else {
                    selectedDate = 0;
                }
            } else {
                // With exactly one entry, that key becomes the start day. With more than one,
                // selectedDate keeps whatever value it already had.
                if (dayMap.size() == 1) {
                    selectedDate = dayMap.keySet().iterator().next();
                }
            }

            // Negative ('not sure') lengths fall back to the defaults, so a cycle of -30 is stored
            // as 28 and a period of -5 as 4.
            SettingsUtils.setCycleLength(this, (cycleLength > 0) ? cycleLength : 28);
            SettingsUtils.setPeriodLength(this, (periodLength > 0) ? periodLength : 4);

            if (selectedDate > 0) {
                pc = new PeriodCompat();
                pc.setDbStart(selectedDate);

                PeriodCalculator.addPeriod(this, pc, true, false);
            }
            EventTracker.logSelectContent(this, screenName, "点击-Save-经期");
        }


        EventTracker.logSelectContent(this, screenName, "点击-Save");
        // Uses the same one-retry pattern and uid 0 as after sign-in. The backup tip count is
        // reset to 0 for the new user.
        if (!DataAccess.initUser(this)) {
            DataAccess.initUser(this);
        }
        SettingsUtils.setUid(this, 0);
        AppPrefs.setBackupTipCount(this,0);
        // The last argument is 1 here and 2 on the sync path. finish removes the welcome screen,
        // so back from TabActivity does not return to it.
        TabActivity.launch(this, false, 0, 1);
        EventTracker.logWelcomeSaveSuccess(this);
        finish();
    }

    /**
     * Dialog shown after a failed sync. BadTokenException is caught because the sync can report
     * back after the activity's window is gone, when a dialog can no longer be attached.
     */
    private void showSyncFailedDialog() {
        try {
            ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setTitle(getString(R.string.tip));
            builder.setMessage(R.string.sync_failed);
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.show();
        } catch (WindowManager.BadTokenException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the step header for the screens that are not numbered steps (landing and type
     * choice): an empty bar and text, with no tip icon and no Next.
     */
    private void resetProgress() {
        progressView.setTargetProgress(0);
        stepText.setText("");
        tipIcon.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setBackgroundResource(R.color.theme_purple);
        nextBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Header for step 1 of 3, the period-length wheel: the bar is at 33%, the numbers are
     * formatted for the locale, and the tip and Next are shown. The 'not sure' circle is redrawn
     * from the sign of periodLength, so it still matches after going back.
     */
    private void showStepOne() {
        progressView.setTargetProgress(33f);
        stepText.setText(getString(R.string.step) + " " + LocalizedTimeText.formatNumber(locale, 1) + "/" + LocalizedTimeText.formatNumber(locale, 3));
        tipIcon.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextText.setText(getString(R.string.next));
        nextButton.setBackgroundResource(R.color.theme_purple);
        nextBackground.setVisibility(View.VISIBLE);

        if (periodLength < 0) {
            notSureIcon1.setImageResource(R.drawable.vector_circle_check);
        } else {
            notSureIcon1.setImageResource(R.drawable.vector_circle);
        }
    }

    /**
     * Header for step 2 of 3, the cycle-length wheel, with the 'not sure' circle drawn from the
     * sign of cycleLength.
     */
    private void showStepTwo() {
        progressView.setTargetProgress(66f);
        stepText.setText(getString(R.string.step) + " " + LocalizedTimeText.formatNumber(locale, 2) + "/" + LocalizedTimeText.formatNumber(locale, 3));
        tipIcon.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextText.setText(getString(R.string.next));
        nextButton.setBackgroundResource(R.color.theme_purple);
        nextBackground.setVisibility(View.VISIBLE);

        if (cycleLength < 0) {
            notSureIcon2.setImageResource(R.drawable.vector_circle_check);
        } else {
            notSureIcon2.setImageResource(R.drawable.vector_circle);
        }
    }

    /**
     * Header for the pregnancy week wheel, shown as step 1 of 1 with a full bar. The button reads
     * Done instead of Next, because pressing it saves the week directly; this screen has no tip.
     */
    private void showStepThree() {
        progressView.setTargetProgress(100f);
        stepText.setText(getString(R.string.step) + " " + LocalizedTimeText.formatNumber(locale, 1) + "/" + LocalizedTimeText.formatNumber(locale, 1));
        tipIcon.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextText.setText(getString(R.string.done));
        nextButton.setBackgroundResource(R.color.theme_purple);
        nextBackground.setVisibility(View.VISIBLE);

        if (pregnancyWeek < 0) {
            notSurePregnancyIcon.setImageResource(R.drawable.vector_circle_check);
        } else {
            notSurePregnancyIcon.setImageResource(R.drawable.vector_circle);
        }
    }

    /**
     * Header for the period-type choice. setupStep is reset to 0 and Next is hidden, so only the
     * start tile or the due-date tile moves forward.
     */
    private void prepareStepTwo() {
        setupStep = 0;
        progressView.setTargetProgress(66f);
        stepText.setText(getString(R.string.step) + " " + LocalizedTimeText.formatNumber(locale, 2) + "/" + LocalizedTimeText.formatNumber(locale, 3));
        tipIcon.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs the cloud sync after sign-in behind a dialog that cannot be cancelled. The callbacks
     * update the database and log events directly, but they move dialog, navigation and toast work
     * onto the UI thread with runOnUiThread. provider only labels the logged events.
     */
    private void syncAfterLogin(final String provider){
        syncDialog = new ProgressDialog(this);
        syncDialog.setMessage(getString(R.string.sync_data) + "...");
        syncDialog.setCancelable(false);
        syncDialog.show();

        EventTracker.logSelectContent(this,"三方登录", "欢迎页面-" + provider + "-开始");
        CloudSync.getInstance().startSync(this, 2, new SyncCallback() {
            @Override
            public void onSuccess() {
                EventTracker.logSelectContent(WelcomeActivity.this,"三方登录", "欢迎页面-" + provider + "-成功");
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null) {
                    // On success, the local user's name is replaced with the Firebase display
                    // name, using the uid stored before the sync started.
                    User user = DataAccess.getUser(WelcomeActivity.this, SettingsUtils.getUid(WelcomeActivity.this));
                    user.setName(firebaseUser.getDisplayName());
                    ContentValues values = new ContentValues();
                    values.put("username", user.getName());
                    DataAccess.updateUser(WelcomeActivity.this, values, user.getUid());
                }
                SettingsUtils.markSyncCompleted(WelcomeActivity.this);


                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dismiss is guarded and any exception is swallowed, so a dialog
                            // that is already detached cannot stop the navigation that follows.
                            if (syncDialog != null && syncDialog.isShowing()) {
                                syncDialog.dismiss();
                            }
                        } catch (Exception ex) {
                        }

                        TabActivity.launch(WelcomeActivity.this, false, 0, 2);
                        finish();
                        // The toast receives a WeakReference, so it does not keep the finished
                        // activity alive.
                        ToastHelper.showToast(new WeakReference<Context>(WelcomeActivity.this), getString(R.string.sync_success));
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                EventTracker.logSelectContent(WelcomeActivity.this,"三方登录",  "欢迎页面-" + provider + "-失败-总计");
                EventTracker.logSelectContent(WelcomeActivity.this,"三方登录", "欢迎页面-" + provider + "-失败-" + message);
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (syncDialog != null && syncDialog.isShowing()) {
                                syncDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Failures whose message contains "is Sync" are logged but show no dialog.
                        // A null message, or any other message, shows the sync-failed dialog.
                        if (message == null || !message.contains("is Sync")) {
                            showSyncFailedDialog();
                        }
                    }
                });
            }
        });
    }



    /**
     * Orders the seven weekday headers above the calendar from the stored first day of week: 6
     * starts on Saturday, 1 on Monday and 0 on Sunday. Any other value leaves the labels as the
     * layout set them.
     */
    private void setWeekLabels() {
        int whatDay = SettingsUtils.getFirstDayOfWeek(this);
        switch (whatDay) {
            case 6:
                weekDayLabels[0].setText(getString(R.string.saturday));
                weekDayLabels[1].setText(getString(R.string.sunday));
                weekDayLabels[2].setText(getString(R.string.monday));
                weekDayLabels[3].setText(getString(R.string.tuesday));
                weekDayLabels[4].setText(getString(R.string.wednesday));
                weekDayLabels[5].setText(getString(R.string.thursday));
                weekDayLabels[6].setText(getString(R.string.friday));
                break;
            case 1:
                weekDayLabels[0].setText(getString(R.string.monday));
                weekDayLabels[1].setText(getString(R.string.tuesday));
                weekDayLabels[2].setText(getString(R.string.wednesday));
                weekDayLabels[3].setText(getString(R.string.thursday));
                weekDayLabels[4].setText(getString(R.string.friday));
                weekDayLabels[5].setText(getString(R.string.saturday));
                weekDayLabels[6].setText(getString(R.string.sunday));
                break;
            case 0:
                weekDayLabels[0].setText(getString(R.string.sunday));
                weekDayLabels[1].setText(getString(R.string.monday));
                weekDayLabels[2].setText(getString(R.string.tuesday));
                weekDayLabels[3].setText(getString(R.string.wednesday));
                weekDayLabels[4].setText(getString(R.string.thursday));
                weekDayLabels[5].setText(getString(R.string.friday));
                weekDayLabels[6].setText(getString(R.string.saturday));
                break;
        }
    }

    /**
     * Explains the cycle-length question. A failure to build or show the dialog is only logged.
     * blockBriefly runs when the dialog is dismissed, as in the other two tip dialogs.
     */
    private void showNewUserCycleTip() {
        try {
            EventTracker.logSelectContent(this,"i系统", "新用户周期提示");
            ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setMessage(getString(R.string.new_user_cycle_tip));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    blockBriefly();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains the last-period date question, following the same pattern as the cycle-length tip.
     */
    private void showNewUserDateTip() {
        try {
            EventTracker.logSelectContent(this,"i系统", "新用户时间提示");
            ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setMessage(getString(R.string.new_user_date_tip));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    blockBriefly();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Looks up every view once and keeps it in a field for setupListeners and the navigation
     * methods. The progress bar is built in code and replaces whatever the ll_pb container held.
     */
    private void initViews() {
        rootLayout1 = findViewById(R.id.ll_root1);
        // Pads both roots by the status-bar height because onCreate lays the window out under the
        // status bar on these API levels.
        if (Build.VERSION.SDK_INT >= 21) {
            rootLayout1.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        newUserButton = findViewById(R.id.rl_new);
        restoreButton = findViewById(R.id.rl_restore);
        rootLayout2 = findViewById(R.id.rl_root2);
        if (Build.VERSION.SDK_INT >= 21) {
            rootLayout2.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        LinearLayout pbLayout = findViewById(R.id.ll_pb);
        pbLayout.removeAllViews();
        progressView = new WelcomeProgressView(this, getResources().getColor(R.color.theme_purple), 0f);
        pbLayout.addView(progressView);
        backButton = findViewById(R.id.im_back);
        stepText = findViewById(R.id.tv_step);
        tipIcon = findViewById(R.id.iv_tip);

        content0Layout = findViewById(R.id.ll_content0);
        TextView title0 = findViewById(R.id.tv_title0);

        cycleTypeLayout = findViewById(R.id.ll_type_cycle);
        pregnancyTypeLayout = findViewById(R.id.ll_type_pregnancy);

        content1Layout = findViewById(R.id.ll_content1);
        TextView title1 = findViewById(R.id.tv_title1);
        title1.setText(getString(R.string.set_average_mense_tip));
        notSureLayout1 = findViewById(R.id.ll_not_sure_1);
        notSureIcon1 = findViewById(R.id.iv_not_sure_1);
        periodWheel = findViewById(R.id.cwv1);
        periodUnitText = findViewById(R.id.tv_unit1);

        content2Layout = findViewById(R.id.ll_content2);
        TextView title2 = findViewById(R.id.tv_title2);
        notSureLayout2 = findViewById(R.id.ll_not_sure_2);
        notSureIcon2 = findViewById(R.id.iv_not_sure_2);
        cycleWheel = findViewById(R.id.cwv2);
        cycleUnitText = findViewById(R.id.tv_unit2);

        dateContentLayout = findViewById(R.id.ll_content3);
        dateTitle = findViewById(R.id.tv_title3);
        notSureDateLayout = findViewById(R.id.ll_not_sure_3);
        notSureDateIcon = findViewById(R.id.iv_not_sure_3);
        weekLayout = findViewById(R.id.week_layout);
        weekDayLabels[0] = findViewById(R.id.first_of_week);
        weekDayLabels[1] = findViewById(R.id.second_of_week);
        weekDayLabels[2] = findViewById(R.id.third_of_week);
        weekDayLabels[3] = findViewById(R.id.fourth_of_week);
        weekDayLabels[4] = findViewById(R.id.fifth_of_week);
        weekDayLabels[5] = findViewById(R.id.sixth_of_week);
        weekDayLabels[6] = findViewById(R.id.seventh_of_week);
        calendarView = findViewById(R.id.rv_calendar);
        calendarView.setSpeedScale(0.5);

        pregnancyLayout = findViewById(R.id.ll_content4);
        TextView title3 = findViewById(R.id.tv_title4);
        notSurePregnancyLayout = findViewById(R.id.ll_not_sure_4);
        notSurePregnancyIcon = findViewById(R.id.iv_not_sure_4);
        pregnancyWheel = findViewById(R.id.cwv4);

        periodTypeLayout = findViewById(R.id.ll_content5);
        TextView title4 = findViewById(R.id.tv_title5);
        startTypeLayout = findViewById(R.id.ll_type_start);
        endTypeLayout = findViewById(R.id.ll_type_end);

        nextButton = findViewById(R.id.rl_next);
        nextBackground = findViewById(R.id.iv_bg_next);
        nextText = findViewById(R.id.tv_next);

        // Small screens get 3-row wheels and smaller titles. wheelSize is read later, in
        // setupListeners.
        if (AppUtils.isSmallScreen(this)) {
            wheelSize = 3;
            title0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            periodUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            cycleUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            wheelSize = 5;
            title0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            title3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            title4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            periodUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            cycleUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        // The four skip controls in the layout are always hidden.
        RelativeLayout l1 = findViewById(R.id.rl_skip_1);
        RelativeLayout l2 = findViewById(R.id.rl_skip_2);
        RelativeLayout l3 = findViewById(R.id.rl_skip_3);
        RelativeLayout l4 = findViewById(R.id.rl_skip_4);

        l1.setVisibility(View.GONE);
        l2.setVisibility(View.GONE);
        l3.setVisibility(View.GONE);
        l4.setVisibility(View.GONE);
    }

    /**
     * Scrolls to the month that contains todayMillis, not to selectedDate. todayMillis stays 0
     * until a calendar screen has been opened.
     */
    private void scrollToSelectedDate() {
        int position = calendarAdapter.monthIndexOf(todayMillis);
        calendarView.scrollToPosition(position);
    }

    /**
     * Sets the starting visibility of every screen, wires all click and wheel handlers, fills the
     * wheels and prepares the calendar. Each navigation handler returns early while busy and sets
     * busy itself; the 'not sure' toggles do not use the flag.
     */
    private void setupListeners() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        rootLayout1.setVisibility(View.VISIBLE);
        rootLayout2.setVisibility(View.GONE);
        content0Layout.setVisibility(View.VISIBLE);
        content1Layout.setVisibility(View.GONE);
        content2Layout.setVisibility(View.GONE);
        dateContentLayout.setVisibility(View.GONE);
        pregnancyLayout.setVisibility(View.GONE);
        try {
            rootLayout1.setBackgroundResource(R.drawable.bg_welcome);
            rootLayout2.setBackgroundResource(R.drawable.bg_welcome_blur);
        } catch (Exception | Error e) {//OOM
            // If either image background fails to load, both roots fall back to a plain color and
            // the failure is logged.
            rootLayout1.setBackgroundResource(R.color.theme_oom);
            rootLayout2.setBackgroundResource(R.color.theme_oom);
            EventTracker.logSelectContent(this, "OOM", screenName);
        }
        newUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                EventTracker.logWelcomeStart(WelcomeActivity.this);
                EventTracker.logSelectContent(WelcomeActivity.this, screenName, "点击-NewUser");
                moveToStartStep();
            }
        });

        // Restore goes through the sign-in screen, and the answer comes back in onActivityResult.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                EventTracker.logSelectContent(WelcomeActivity.this, screenName, "点击-Restore");
                startSignIn();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;

                // Same back chain as onKeyDown; keep the two in step when a screen is added.
                if (content0Layout.getVisibility() == View.VISIBLE) {
                    backToRoot();
                } else if (content1Layout.getVisibility() == View.VISIBLE) {
                    backToStart();
                } else if (content2Layout.getVisibility() == View.VISIBLE) {
                    backToCycleLength();
                } else if (pregnancyLayout.getVisibility() == View.VISIBLE) {
                    backToStartFromPregnancy();
                } else if (periodTypeLayout.getVisibility() == View.VISIBLE) {
                    backToPregnancyDate();
                } else if (pregnancyMode) {
                    backToPeriodType();
                } else {
                    backToPeriodLength();
                }
            }
        });

        tipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                // Opens the help for the visible question: period length, cycle length, or the
                // last-period calendar in cycle mode. On other screens the tap only sets busy.
                if (content0Layout.getVisibility() != View.VISIBLE) {
                    if (content1Layout.getVisibility() == View.VISIBLE) {
                        showNewUserMensesTip();
                    } else if (content2Layout.getVisibility() == View.VISIBLE) {
                        showNewUserCycleTip();
                    } else if (pregnancyLayout.getVisibility() != View.VISIBLE
                            && periodTypeLayout.getVisibility() != View.VISIBLE && !pregnancyMode) {
                        showNewUserDateTip();
                    }
                }
            }
        });

        notSureLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles 'not sure' for period length by flipping the sign. Unticking re-enables
                // the wheel and moves it back to the kept value at position length - 1; ticking
                // greys the wheel without moving it. For example, 5 ticked becomes -5, and
                // unticked it becomes 5 at position 4.
                if (periodLength < 0) {
                    EventTracker.logSelectContent(WelcomeActivity.this, screenName, "notSure-menses-uncheck");
                    notSureIcon1.setImageResource(R.drawable.vector_circle);
                    setWheelEnabled(periodWheel, periodUnitText, true);
                    periodLength = -periodLength;
                    periodWheel.setSelection(periodLength - 1);
                } else {
                    EventTracker.logSelectContent(WelcomeActivity.this, screenName, "notSure-menses-check");
                    notSureIcon1.setImageResource(R.drawable.vector_circle_check);
                    setWheelEnabled(periodWheel, periodUnitText, false);
                    periodLength = -periodLength;
                }
            }
        });
        notSureLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for cycle length, with position length - 16, so unticking -30
                // returns the wheel to position 14.
                if (cycleLength < 0) {
                    EventTracker.logSelectContent(WelcomeActivity.this, screenName, "notSure-cycle-uncheck");
                    notSureIcon2.setImageResource(R.drawable.vector_circle);
                    setWheelEnabled(cycleWheel, cycleUnitText, true);
                    cycleLength = -cycleLength;
                    cycleWheel.setSelection(cycleLength - 16);
                } else {
                    EventTracker.logSelectContent(WelcomeActivity.this, screenName, "notSure-cycle-check");
                    notSureIcon2.setImageResource(R.drawable.vector_circle_check);
                    setWheelEnabled(cycleWheel, cycleUnitText, false);
                    cycleLength = -cycleLength;
                }
            }
        });

        notSureDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles 'not sure' for the date. Ticking sets -1, hides the week header and
                // calendar and drops any picked days. Unticking sets 0 (no date yet), shows the
                // week header again and schedules the month scroll.
                if (selectedDate == -1) {
                    EventTracker.logSelectContent(WelcomeActivity.this, screenName, "notSure-date-uncheck");
                    weekLayout.setVisibility(View.VISIBLE);
                    notSureDateIcon.setImageResource(R.drawable.vector_circle);
                    selectedDate = 0;
                    calendarAdapter.notifyDataSetChanged();
                    scrollRecyclerView(WelcomeActivity.this, calendarView, true);
                } else {
                    EventTracker.logSelectContent(WelcomeActivity.this, screenName, "notSure-date-check");
                    weekLayout.setVisibility(View.INVISIBLE);
                    calendarView.setVisibility(View.INVISIBLE);
                    notSureDateIcon.setImageResource(R.drawable.vector_circle_check);
                    selectedDate = -1;
                    dayMap.clear();
                    calendarAdapter.notifyDataSetChanged();
                }
            }
        });

        notSurePregnancyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the week as unknown with a negative value, keeping its size, and moves on
                // to ask for a date instead.
                pregnancyWeek = -Math.abs(pregnancyWeek);
                EventTracker.logSelectContent(WelcomeActivity.this, screenName, "notSure-pregnancy-check");
                showPeriodType();
            }
        });
        // Each type tile sets pregnancyMode before moving on, and it stays set until the other
        // tile is chosen.
        cycleTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                pregnancyMode = false;
                moveToCycleStep();
            }
        });
        pregnancyTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                pregnancyMode = true;
                moveToPregnancyStep();
            }
        });
        // setupStep tells showDateStep which calendar limits to build and tells saveSettings how
        // to read the picked day. Each tile passes its own title.
        startTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                setupStep = 1;
                showDateStep(getString(R.string.set_last_period_tip));
            }
        });
        endTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                setupStep = 2;
                showDateStep(getString(R.string.welcome_type_pregnancy_5));
            }
        });

        // period length: 1 to 15 days
        List<String> periodList = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            periodList.add(LocalizedTimeText.formatNumber(locale, i + 1));
        }
        periodWheel.setLabels(periodList);
        // The wheels wrap around. An exception from setWheelSize is only logged.
        periodWheel.setCycleEnable(true);
        try {
            periodWheel.setWheelSize(wheelSize);
        } catch (CycleWheelView.CycleWheelViewException ex) {
            ex.printStackTrace();
        }
        periodWheel.setGravity(Gravity.CENTER);
        periodWheel.setLabelUnselectColor(getResources().getColor(R.color.theme_purple_54));
        periodWheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Position 0 is 1 day, so the wheel covers 1 to 15 days, and the unit text follows
                // the count.
                periodLength = position + 1;
                periodUnitText.setText(LocalizedTimeText.getDayUnit(periodLength, WelcomeActivity.this));
            }
        });
        setWheelEnabled(periodWheel, periodUnitText, true);
        // The initial position comes from the default length: 4 days is position 3.
        periodWheel.setSelection(periodLength - 1);
        periodUnitText.setText(LocalizedTimeText.getDayUnit(periodLength, this));

        // cycle length: 16 to 99 days
        List<String> cycleList = new ArrayList<>();
        for (int i = 0; i < 84; i++) {
            cycleList.add(LocalizedTimeText.formatNumber(locale, i + 16));
        }
        cycleWheel.setLabels(cycleList);
        cycleWheel.setCycleEnable(true);
        try {
            cycleWheel.setWheelSize(wheelSize);
        } catch (CycleWheelView.CycleWheelViewException ex) {
            ex.printStackTrace();
        }
        cycleWheel.setGravity(Gravity.CENTER);
        cycleWheel.setLabelUnselectColor(getResources().getColor(R.color.theme_purple_54));
        cycleWheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Position 0 is 16 days, so position 12 gives the default of 28.
                cycleLength = position + 16;
                cycleUnitText.setText(LocalizedTimeText.getDayUnit(cycleLength, WelcomeActivity.this));
            }
        });
        setWheelEnabled(cycleWheel, cycleUnitText, true);
        cycleWheel.setSelection(cycleLength - 16);
        cycleUnitText.setText(LocalizedTimeText.getDayUnit(cycleLength, this));

        // pregnancy week: 1 to 42
        List<String> pregnancyList = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            pregnancyList.add(LocalizedTimeText.formatNumber(locale, i + 1));
        }
        pregnancyWheel.setLabels(pregnancyList);
        pregnancyWheel.setCycleEnable(true);
        try {
            pregnancyWheel.setWheelSize(wheelSize);
        } catch (CycleWheelView.CycleWheelViewException ex) {
            ex.printStackTrace();
        }
        pregnancyWheel.setGravity(Gravity.CENTER);
        pregnancyWheel.setLabelUnselectColor(getResources().getColor(R.color.theme_purple_54));
        pregnancyWheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Position 0 is week 1. A selection from the wheel always gives a positive week.
                pregnancyWeek = position + 1;
            }
        });
        setWheelEnabled(pregnancyWheel, null, true);
        pregnancyWheel.setSelection(pregnancyWeek - 1);

        // Next moves from the period-length wheel to the cycle-length wheel, from there to the
        // calendar, and saves on any other question screen (the date calendar or the pregnancy
        // week). saveSettings applies its own checks on what was entered.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                if (content0Layout.getVisibility() != View.VISIBLE) {
                    if (content1Layout.getVisibility() == View.VISIBLE) {
                        moveToPeriodStep();
                    } else if (content2Layout.getVisibility() == View.VISIBLE) {
                        moveToDateStep();
                    } else {
                        saveSettings();
                    }
                }
            }
        });

        setWeekLabels();
        // This first adapter is not attached to the calendar view. Only the calendar screens
        // attach one, so before them it serves only backToRoot's calls.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        calendarView.setLayoutManager(linearLayoutManager);
        calendarView.setItemAnimator(null);
        dayMap = new HashMap<Long, NotificationSettings>();
        CalendarChangeListener daySelectListener = new CalendarChangeListener() {
            @Override
            public void onChanged() {
                updateNextButton();
                calendarAdapter.notifyDataSetChanged();
            }
        };
        calendarAdapter = new EditCalendarAdapter(this, false, false, dayMap, daySelectListener);
    }

    /**
     * Opens the FirebaseUI sign-in with Google, Facebook and email providers and Smart Lock turned
     * off. The result arrives in onActivityResult under request code 123.
     */
    private void startSignIn() {
        EventTracker.logSelectContent(this, "三方登录", "登陆方式选择-欢迎页面");
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.EmailBuilder().build());

        startActivityForResult(
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setIsSmartLockEnabled(false)
                        .setLogo(R.drawable.ic_sign_in)
                        .setTitle(getString(R.string.main_restore_data))
                        .build(), 123);
    }

    private void showNewUserMensesTip() {
        try {
            EventTracker.logSelectContent(this,"i系统", "新用户经期提示");
            ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setMessage(getString(R.string.new_user_menses_tip));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    blockBriefly();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves from the landing screen into the questionnaire. Below API 23, where onCreate sets no
     * light-status-bar flag, the status bar gets a dark tint instead of being transparent.
     */
    private void moveToStartStep() {
        EventTracker.logSelectContent(this, screenName, "changeView-nextToContent0");
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_15));
        }
        resetProgress();
        ViewAnimator.hideForward(this, rootLayout1);
        ViewAnimator.showForward(this, rootLayout2);
    }


    /**
     * First question on the cycle-tracking path: the period-length wheel (content1), step 1 of 3.
     */
    private void moveToCycleStep() {
        EventTracker.logSelectContent(this, screenName, "changeView-nextToContent1");
        showStepOne();
        ViewAnimator.hideForward(this, content0Layout);
        ViewAnimator.showForward(this, content1Layout);
    }

    /**
     * Second question on the cycle path: the cycle-length wheel (content2), step 2 of 3.
     */
    private void moveToPeriodStep() {
        EventTracker.logSelectContent(this, screenName, "changeView-nextToContent2");
        showStepTwo();
        ViewAnimator.hideForward(this, content1Layout);
        ViewAnimator.showForward(this, content2Layout);
    }

    /**
     * Last question on the cycle path: the last-period calendar. Each visit attaches a fresh
     * adapter over a cleared dayMap, with no days blocked, and posts the month scroll. If at least
     * one length is known, the date is optional, so 'not sure' is offered and Done is active. With
     * both lengths unknown, 'not sure' is hidden and Done stays grey until updateNextButton sees
     * one pick. A -1 selectedDate from an earlier visit is kept and shown as ticked.
     */
    private void moveToDateStep() {
        EventTracker.logSelectContent(this, screenName, "changeView-nextToContent3");
        progressView.setTargetProgress(100f);
        stepText.setText(getString(R.string.step) + " " + LocalizedTimeText.formatNumber(locale, 3) + "/" + LocalizedTimeText.formatNumber(locale, 3));
        tipIcon.setVisibility(View.VISIBLE);
        dateTitle.setText(getString(R.string.set_last_period_tip));
        dayMap.clear();
        CalendarChangeListener daySelectListener = new CalendarChangeListener() {
            @Override
            public void onChanged() {
                updateNextButton();
                calendarAdapter.notifyDataSetChanged();
            }
        };

        calendarAdapter = new EditCalendarAdapter(this, false, false, dayMap, daySelectListener);
        calendarView.setAdapter(calendarAdapter);
        calendarView.setVisibility(View.INVISIBLE);
        todayMillis = DateHelper.getTodayStartMillis();
        scrollRecyclerView(this, calendarView, true);
        nextButton.setVisibility(View.VISIBLE);
        if (cycleLength > 0 || periodLength > 0) {
            notSureDateLayout.setVisibility(View.VISIBLE);
            nextButton.setBackgroundResource(R.color.theme_purple);
            nextBackground.setVisibility(View.VISIBLE);
        } else {
            notSureDateLayout.setVisibility(View.INVISIBLE);
            nextButton.setBackgroundResource(R.color.black_15);
            nextBackground.setVisibility(View.GONE);
        }

        nextText.setText(getString(R.string.done));
        if (selectedDate == -1) {
            weekLayout.setVisibility(View.INVISIBLE);
            calendarView.setVisibility(View.INVISIBLE);
            notSureDateIcon.setImageResource(R.drawable.vector_circle_check);
        } else {
            weekLayout.setVisibility(View.VISIBLE);
            notSureDateIcon.setImageResource(R.drawable.vector_circle);
        }

        ViewAnimator.hideForward(this, content2Layout);
        ViewAnimator.showForward(this, dateContentLayout);

    }

    /**
     * First question on the pregnancy path: the week wheel.
     */
    private void moveToPregnancyStep() {
        EventTracker.logSelectContent(this, screenName, "changeView-nextToContent4");
        showStepThree();
        ViewAnimator.hideForward(this, content0Layout);
        ViewAnimator.showForward(this, pregnancyLayout);
    }

    // the date is required (exactly one day picked) in pregnancy mode or when both lengths are unknown
    public void updateNextButton() {
        // In other cases the button is left as the screen set it. Seeded hidden entries are
        // inactive, so only real picks count: one pick turns the button purple, while none or two
        // turn it grey.
        if (pregnancyMode || (cycleLength <= 0 && periodLength <= 0)) {
            int count = 0;
            for (Long ymdNumber : dayMap.keySet()) {
                if (dayMap.get(ymdNumber).isActive()) {
                    count++;
                }
            }
            if (count == 1) {
                nextButton.setBackgroundResource(R.color.theme_purple);
                nextBackground.setVisibility(View.VISIBLE);
            } else {
                nextButton.setBackgroundResource(R.color.black_15);
                nextBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the pregnancy calendar for the chosen setupStep. dayMap is cleared and seeded with
     * hidden, inactive entries for days outside the allowed range, and a new adapter that starts
     * at the computed month is attached. The 'not sure' option is hidden and Done starts grey
     * until exactly one day is active.
     */
    private void showDateStep(String title) {
        EventTracker.logSelectContent(this, screenName, "changeView-nextToContent3From5-" + setupStep);
        progressView.setTargetProgress(100f);
        stepText.setText(getString(R.string.step) + " " + LocalizedTimeText.formatNumber(locale, 3) + "/" + LocalizedTimeText.formatNumber(locale, 3));
        tipIcon.setVisibility(View.INVISIBLE);
        dateTitle.setText(title);
        dayMap.clear();
        if (setupStep == 2) {
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(DateHelper.getTodayStartMillis());
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH);
            calendar.set(Calendar.DATE, 1);
            long day = calendar.getTimeInMillis();

            // days of this month before today cannot be picked as due date
            int count = DateHelper.daysBetween(day, DateHelper.getTodayStartMillis());
            // i runs from 0 to count - 1, starting at the 1st. When daysBetween gives the plain
            // gap (9 for the 10th), days 1 through 9 are hidden and today can still be picked.
            for (int i = 0; i < count; i++)
            {
                NotificationSettings dayChange = new NotificationSettings();
                dayChange.setVisible(false);
                dayChange.setActive(false);
                dayMap.put(DateHelper.dayToYmdNumber(DateHelper.shiftDays(day, i)), dayChange);
            }

            // neither can the days of the last month after today + 279 days
            calendar.setTimeInMillis(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), 279));
            // today here is the day of month of the last allowed due date, today + 279. The loop
            // hides the days after it up to the month's end, so the 20th of a 31-day month hides
            // the 21st to the 31st.
            int today = calendar.get(Calendar.DATE);
            int daysInTheMonth = calendar.getActualMaximum(Calendar.DATE);

            for (int i = today + 1; i <= daysInTheMonth; i++)
            {
                calendar.set(Calendar.DATE, i);
                NotificationSettings dayChange = new NotificationSettings();
                dayChange.setVisible(false);
                dayChange.setActive(false);
                dayMap.put(DateHelper.toYmdNumber(calendar), dayChange);
            }
            // The third constructor argument is true only for this due-date calendar.
            calendarAdapter = new EditCalendarAdapter(this, false, true, dayMap, new CalendarChangeListener() {
                @Override
                public void onChanged() {
                    updateNextButton();
                    calendarAdapter.notifyDataSetChanged();
                }
            });
            calendarAdapter.setStartYearMonth(startYear, startMonth);
            calendarAdapter.setExtraMonths(10);
        } else {
            // the coming seven days cannot be picked as period start
            for (int i = 1; i <= 7; i++) {
                NotificationSettings dayChange = new NotificationSettings();
                dayChange.setVisible(false);
                dayChange.setActive(false);
                dayMap.put(DateHelper.dayToYmdNumber(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), i)), dayChange);
            }
            // the calendar starts 300 days back; earlier days of that month cannot be picked
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -300));
            int startYear = calendar.get(Calendar.YEAR);
            int startMonth = calendar.get(Calendar.MONTH);
            int startDay = calendar.get(Calendar.DATE);
            // For example, if 300 days ago was the 15th, days 1 to 14 of that month are hidden, so
            // the first day that can be picked is exactly 300 days back.
            for (int i = 1; i < startDay; i++) {
                calendar.set(Calendar.DATE, i);
                NotificationSettings dayChange = new NotificationSettings();
                dayChange.setVisible(false);
                dayChange.setActive(false);
                dayMap.put(DateHelper.toYmdNumber(calendar), dayChange);
            }

            calendarAdapter = new EditCalendarAdapter(this, false, false, dayMap, new CalendarChangeListener() {
                @Override
                public void onChanged() {
                    updateNextButton();
                    calendarAdapter.notifyDataSetChanged();
                }
            });
            calendarAdapter.setStartYearMonth(startYear, startMonth);
        }
        calendarView.setAdapter(calendarAdapter);
        calendarView.setVisibility(View.INVISIBLE);
        todayMillis = DateHelper.getTodayStartMillis();
        // Only the period-start calendar passes true. The due-date calendar, which begins at the
        // current month, passes false.
        scrollRecyclerView(this, calendarView, setupStep == 1);
        notSureDateLayout.setVisibility(View.INVISIBLE);
        nextText.setText(getString(R.string.done));
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setBackgroundResource(R.color.black_15);
        nextBackground.setVisibility(View.GONE);
        weekLayout.setVisibility(View.VISIBLE);
        notSureDateIcon.setImageResource(R.drawable.vector_circle);
        ViewAnimator.hideForward(this, periodTypeLayout);
        ViewAnimator.showForward(this, dateContentLayout);
    }

    /**
     * Starts the welcome screen with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Styles a wheel as active (tinted selection band and purple labels) or as greyed for 'not
     * sure', and enables or disables it. contentTextView may be null, as for the pregnancy wheel,
     * which has no unit text.
     */
    private void setWheelEnabled(CycleWheelView wheelView, TextView contentTextView, boolean enable){
        wheelView.setEnabled(enable);
        if(enable) {
            wheelView.setSelectedBackground(getResources().getColor(R.color.theme_purple_15), 1);
            wheelView.setLabelSelectColor(getResources().getColor(R.color.theme_purple));
            if(null != contentTextView) {
                contentTextView.setTextColor(getResources().getColor(R.color.theme_purple));
            }
        } else {
            wheelView.setSelectedBackground(getResources().getColor(R.color.no_color), 0);
            wheelView.setLabelSelectColor(getResources().getColor(R.color.theme_purple_54));
            if(null != contentTextView) {
                contentTextView.setTextColor(getResources().getColor(R.color.theme_purple_54));
            }

        }
    }
    /**
     * Posts a MonthScrollTask 50 ms later on a Handler bound to the calling thread's looper, so
     * the caller must be a thread with a looper, the main thread in this class. recently is passed
     * to the task unchanged.
     */
    public static void scrollRecyclerView(Context context, RecyclerView recyclerView, boolean recently) {
        new Handler().postDelayed(new MonthScrollTask(recyclerView, context, recently), 50);
    }

    /**
     * Downloads the sign-in profile picture on a new thread, with a 10 s connect timeout and a 30
     * s read timeout, and decodes it only on HTTP 200. saveUserAvatar still runs when there is no
     * URL or nothing was decoded, so the user name is written with an empty avatar. An error
     * thrown before that call skips the save.
     */
    private void syncAvatar(final String avatarUrl, final String userName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream inputStream = null;
                try {
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        URL url = new URL(avatarUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(30000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            inputStream = conn.getInputStream();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                        conn.disconnect();
                    }
                    saveUserAvatar(bitmap, userName);
                    Log.e("firebase", avatarUrl + "");
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally whether or not decoding succeeded.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Stores the avatar as Base64 of a PNG with flag 0 (Base64.DEFAULT), which inserts line
     * breaks; the quality of 100 has no effect on lossless PNG. A null or recycled bitmap stores
     * an empty string. Runs on the download thread and writes to the row of the current uid.
     */
    private void saveUserAvatar(Bitmap bitmap, String userName) {
        String avatar = "";
        if (null != bitmap && !bitmap.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            avatar = Base64.encodeToString(baos.toByteArray(), 0);
            try {
                baos.close();
            } catch(Exception ex){

            }
        }
        ContentValues values = new ContentValues();
        values.put("avatar", avatar);
        values.put("username", userName);
        DataAccess.updateUser(this, values, SettingsUtils.getUid(this));
    }
}
