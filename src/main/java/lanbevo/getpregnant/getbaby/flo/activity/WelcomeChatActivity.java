/*
 * Runs a first-launch onboarding chat that asks either for period data (period length, cycle
 * length, last period start) or for pregnancy data (current week, or a known start or end date),
 * then stores the answers and opens TabActivity. One main-thread Handler acts as the state
 * machine: each message code appends a chat bubble or reveals an input panel, then schedules the
 * next code after a delay, so bubbles appear one at a time. Panel buttons and horizontal scroll
 * pickers write the shared fields pregnancyMode, mensesLength, cycleLength, pregnancyWeek,
 * dateType and selectedDate, and saveAndShowResult turns them into settings and a PeriodCompat
 * record. Every move from one input panel to the next appends exactly three bubbles, which the
 * matching back handler removes again, and the inherited busy flag blocks taps and the back key
 * during a transition. A separate restore path signs in through FirebaseUI, syncs cloud data,
 * stores the profile name and avatar, and then also opens TabActivity.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.ui.adapter.ChatAdapter;
import app.calendar.adapter.EditCalendarAdapter;
import app.period.config.PeriodSettings;
import app.database.DataAccess;
import app.backup.AppPrefs;
import app.backup.AppUtils;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.backup.ViewAnimator;
import android.util.Base64;
import app.backup2.CloudSync;
import app.backup2.SyncCallback;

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
import lanbevo.getpregnant.getbaby.flo.model.Option;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.User;
import lanbevo.getpregnant.getbaby.flo.view.MyHorizontalScrollView;
import lanbevo.getpregnant.getbaby.flo.view.MyRecyclerView;
import lanbevo.getpregnant.getbaby.flo.view.calendar.edit.DayEditor;
import lanbevo.getpregnant.getbaby.flo.view.picker.SinglePicker.PickerMetrics;
import lanbevo.getpregnant.getbaby.flo.view.picker.SinglePicker.SinglePickerView;

/**
 * Takes screenName, busy and locale from BaseActivity; busy is the flag every click handler checks
 * and raises before starting a transition, and it is lowered in this class on a cancelled sign-in
 * and on a failed sync.
 */
public class WelcomeChatActivity extends BaseActivity {

    /**
     * Created in initViews, so onCreate must call initViews before posting message 0; every
     * message code in the onboarding flow is dispatched by its handleMessage switch on the main
     * thread.
     */
    private Handler handler2;
    private MyRecyclerView chatRecycler;
    private ChatAdapter chatAdapter;
    private View babyImage;
    private View cloudImage;
    private View chooseTypeContent;
    private View menstrualContent;
    private MyHorizontalScrollView mensesScroll;
    private SinglePickerView mensesPicker;
    private PickerMetrics mensesPickerConfig;
    /**
     * Backing list shared with chatAdapter; the handler appends bubbles to it and the back
     * handlers remove the last three, and each change is followed by an adapter notification so
     * the RecyclerView stays in step.
     */
    private ArrayList<Option> chatItems;
    /**
     * True only while the last touch action on the period scroller was ACTION_DOWN or ACTION_MOVE;
     * the scroll callbacks use it to tell finger drags from programmatic or fling scrolls, and
     * only drags reveal the value button.
     */
    private boolean mensesTouched = false;
    private View mensesValueLayout;
    private TextView mensesValueText;
    private View cycleContent;
    private MyHorizontalScrollView cycleScroll;
    private SinglePickerView cyclePicker;
    private PickerMetrics cyclePickerConfig;
    private boolean cycleTouched = false;
    private View cycleValueLayout;
    private TextView cycleValueText;
    private View calendarContent;
    /**
     * Seven header cells above the calendar, looked up in initViews and filled in weekday order by
     * setWeekLabels.
     */
    private TextView[] weekLabels = new TextView[7];
    private MyRecyclerView calendarRecycler;
    private View notSureDateView;
    private View dateValueLayout;
    private TextView dateValueText;
    private EditCalendarAdapter calendarAdapter;
    /**
     * Shared with the calendar adapter and keyed by the day numbers DateHelper.dayToYmdNumber and
     * toYmdNumber produce, which yyyymmddToMillis converts back; buildCalendar pre-fills entries
     * with visible and active set to false, and the change listeners read the map to find the
     * chosen date.
     */
    private HashMap<Long,NotificationSettings> dayMap;
    private View pregnancyContent;
    private MyHorizontalScrollView pregnancyScroll;
    private SinglePickerView pregnancyPicker;
    private PickerMetrics pregnancyPickerConfig;
    private boolean pregnancyTouched = false;
    private View pregnancyValueLayout;
    private TextView pregnancyValueText;
    private View dateTypeContent;
    private View resultLayout;
    private View resultContent;
    private LottieAnimationView resultAnimation;

    /**
     * Set by the two type buttons before the flow starts; it picks which panel backFromCalendar
     * returns to, which tip saveAndShowResult shows and which save branch runs.
     */
    private boolean pregnancyMode = false;
    /**
     * Default 28 equals picker item 12 plus the offset 16, the position case 16 scrolls to; the
     * not-sure button stores -28, and any value of 0 or below is saved as 28.
     */
    private int cycleLength = 28;
    /**
     * Default 4 equals picker item 3 plus 1, the position case 6 scrolls to; the not-sure button
     * stores -4, and any value of 0 or below is saved as 5.
     */
    private int mensesLength = 4;
    /**
     * 0 means no day is chosen; otherwise holds a dayMap key, which the confirm label formats
     * through yyyymmddToMillis and the save step passes to setDbStart or converts to millis.
     */
    private long selectedDate = 0L;
    /**
     * Default 4 equals picker item 3 plus 1; the not-sure button stores -4 and backFromDateType
     * turns it back positive with Math.abs.
     */
    private int pregnancyWeek = 4;
    /**
     * 0 selects the week-based save, 1 a known start date and 2 a known end date; the date-type
     * buttons set it and backFromDateType resets it to 0.
     */
    private int dateType = 0;
    /**
     * Shown while syncData runs and dismissed in both the success and failure callbacks on the UI
     * thread.
     */
    private ProgressDialog progressDialog;

    @Override
    public void setScreenName() {
        // Used as the analytics label and as the key for every AppPrefs timing record in this
        // class.
        screenName = "WelcomeChatActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code restoreData passes with the FirebaseUI sign-in intent.
        if (requestCode == 123) {
            IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                EventTracker.logSelectContent(WelcomeChatActivity.this, "三方登录", "登陆方式选择-欢迎页面-成功");
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    Log.e("firebase", user.getEmail() + ":" + user.getDisplayName());
                    // Starts the avatar download on its own thread, so it runs alongside the sync
                    // started below; a missing photo URL is passed as null and only the username
                    // is stored.
                    loadAvatar(user.getPhotoUrl()!=null?user.getPhotoUrl().toString():null, user.getDisplayName());
                    if (!DataAccess.initUser(WelcomeChatActivity.this)) {
                        DataAccess.initUser(WelcomeChatActivity.this);
                    }
                    // Sets the current uid to 0 before syncing; the sync success path and
                    // saveAvatar both read the uid back through SettingsUtils.getUid.
                    SettingsUtils.setUid(this, 0);
                    syncData("登录并同步");
                }
            } else {
                // A cancelled or failed sign-in lowers busy so the type chooser, which is still
                // visible, accepts taps again.
                busy = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must carry the same view ids, because initViews looks every view up without
        // checking which layout was inflated.
        if(AppUtils.isSmallScreen(this)) {
            setContentView(R.layout.activity_welcome_chat_s);
        } else {
            setContentView(R.layout.activity_welcome_chat);
        }
        // Runs before initViews, which reads settings such as the first day of the week through
        // setWeekLabels.
        SettingsUtils.initDefaults(this);
        initViews();

        EventTracker.logSelectContent(this, screenName, "开始");
        EventTracker.logWelcomeStart(this);
        AppPrefs.recordWelcomeStartTime(this, screenName);
        // Starts the scripted chat; message 0 arrives 200 ms later and chains through 1 to 2,
        // which shows the type chooser.
        handler2.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallows back while a transition runs, so the bubble list and the visible panel
            // cannot get out of step.
            if (busy) {
                return true;
            } else if (dateTypeContent.getVisibility() == View.VISIBLE) {
                backFromDateType();
                return true;
            } else if (pregnancyContent.getVisibility() == View.VISIBLE) {
                backFromPregnancyWeek();
                return true;
            } else if (calendarContent.getVisibility() == View.VISIBLE) {
                backFromCalendar();
                return true;
            } else if (cycleContent.getVisibility() == View.VISIBLE) {
                backFromCycle();
                return true;
            } else if (menstrualContent.getVisibility() == View.VISIBLE) {
                backFromMenses();
                return true;
            } else if (chooseTypeContent.getVisibility() == View.VISIBLE) {
                // At the first panel there is nothing to undo, so the default back handling
                // applies.
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the hideMenses flag on the shared PeriodSettings singleton each time the screen
        // resumes.
        PeriodSettings.getInstance().hideMenses = false;
    }

    /**
     * Undoes the chooser-to-period-length step: drops the bubbles cases 3, 4 and 5 added, hides
     * the period-length panel and shows the chooser again. It raises busy itself, so a repeated
     * tap during the transition is ignored; pregnancyMode is left as is because the next chooser
     * tap sets it.
     */
    private void backFromMenses() {
        if(!busy) {
            EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-返回-从流血日输入");
            busy = true;
            // Exactly three removals, matching the three bubbles the forward step appended; any
            // other count would leave the conversation out of step with the panel shown.
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatAdapter.notifyDataSetChanged();
            menstrualContent.setVisibility(View.GONE);
            chooseTypeContent.setVisibility(View.VISIBLE);
            chatRecycler.scrollToPosition(chatItems.size());
            ViewAnimator.animateIn(WelcomeChatActivity.this, chooseTypeContent);
        }
    }

    /**
     * Undoes the step from period length to cycle length, dropping the bubbles from cases 11 or
     * 12, 13 or 14, and 15; mensesLength keeps its value, including -4 after not sure, until the
     * user answers again.
     */
    private void backFromCycle() {
        if(!busy) {
            EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-返回-从经期输入");
            busy = true;
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatAdapter.notifyDataSetChanged();
            cycleContent.setVisibility(View.GONE);
            menstrualContent.setVisibility(View.VISIBLE);
            chatRecycler.scrollToPosition(chatItems.size());
            ViewAnimator.animateIn(WelcomeChatActivity.this, menstrualContent);
        }
    }

    /**
     * Returns from the calendar to the panel that opened it: in pregnancyMode the date-type panel,
     * whose bubbles came from 29, 301 and 30 or from 31, 321 and 32; otherwise the cycle panel,
     * whose bubbles came from 17 or 18, 19 or 20, and 21. dateType is kept here, so the log label
     * still names the branch being left, and dayMap is rebuilt on the next forward pass.
     */
    private void backFromCalendar() {
        if(!busy) {
            busy = true;
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatAdapter.notifyDataSetChanged();
            calendarContent.setVisibility(View.GONE);
            if(pregnancyMode) {
                dateTypeContent.setVisibility(View.VISIBLE);
                chatRecycler.scrollToPosition(chatItems.size());
                if(dateType==1) {
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-返回-从怀孕开始日输入");
                } else {
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-返回-从怀孕结束日输入");
                }
                ViewAnimator.animateIn(WelcomeChatActivity.this, dateTypeContent);
            } else {
                EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-返回-从经期开始日输入");
                cycleContent.setVisibility(View.VISIBLE);
                chatRecycler.scrollToPosition(chatItems.size());
                ViewAnimator.animateIn(WelcomeChatActivity.this, cycleContent);
            }
        }
    }

    /**
     * Undoes the chooser-to-pregnancy-week step, dropping the bubbles from cases 7, 8 and 9 and
     * showing the chooser again.
     */
    private void backFromPregnancyWeek() {
        if(!busy) {
            EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-返回-从怀孕周数输入");
            busy = true;
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatAdapter.notifyDataSetChanged();
            pregnancyContent.setVisibility(View.GONE);
            chooseTypeContent.setVisibility(View.VISIBLE);
            chatRecycler.scrollToPosition(chatItems.size());
            ViewAnimator.animateIn(WelcomeChatActivity.this, chooseTypeContent);
        }
    }

    /**
     * Undoes the step from pregnancy week to date type, dropping the bubbles from cases 24, 26 and
     * 27; the date-type panel is only reached through not sure, so dateType goes back to 0.
     */
    private void backFromDateType() {
        if(!busy) {
            busy = true;
            EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-返回-从怀孕知道类型输入");
            dateType = 0;
            // Reverts the not-sure marker: -4 becomes 4, the default week, while a positive week
            // stays unchanged.
            pregnancyWeek = Math.abs(pregnancyWeek);
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatItems.remove(chatItems.size() - 1);
            chatAdapter.notifyDataSetChanged();
            dateTypeContent.setVisibility(View.GONE);
            pregnancyContent.setVisibility(View.VISIBLE);
            chatRecycler.scrollToPosition(chatItems.size());
            ViewAnimator.animateIn(WelcomeChatActivity.this, pregnancyContent);
        }
    }

    /**
     * Writes the weekday names into the seven header cells starting from the configured first day;
     * any setting other than 0, 1 or 6 leaves the labels as the layout defined them.
     */
    private void setWeekLabels() {
        // 0: week starts on Sunday, 1: on Monday, 6: on Saturday
        int wd = SettingsUtils.getFirstDayOfWeek(this);
        switch(wd) {
            case 0:
                weekLabels[0].setText(getString(R.string.sunday));
                weekLabels[1].setText(getString(R.string.monday));
                weekLabels[2].setText(getString(R.string.tuesday));
                weekLabels[3].setText(getString(R.string.wednesday));
                weekLabels[4].setText(getString(R.string.thursday));
                weekLabels[5].setText(getString(R.string.friday));
                weekLabels[6].setText(getString(R.string.saturday));
            break;
            case 1:
                weekLabels[0].setText(getString(R.string.monday));
                weekLabels[1].setText(getString(R.string.tuesday));
                weekLabels[2].setText(getString(R.string.wednesday));
                weekLabels[3].setText(getString(R.string.thursday));
                weekLabels[4].setText(getString(R.string.friday));
                weekLabels[5].setText(getString(R.string.saturday));
                weekLabels[6].setText(getString(R.string.sunday));
            break;
            case 6:
                weekLabels[0].setText(getString(R.string.saturday));
                weekLabels[1].setText(getString(R.string.sunday));
                weekLabels[2].setText(getString(R.string.monday));
                weekLabels[3].setText(getString(R.string.tuesday));
                weekLabels[4].setText(getString(R.string.wednesday));
                weekLabels[5].setText(getString(R.string.thursday));
                weekLabels[6].setText(getString(R.string.friday));
            break;
        }
    }

    /**
     * Looks up every panel, wires all listeners and builds the message handler, so it must run
     * once before any message is posted. Each picker panel follows the same pattern: a touch
     * listener tracks drags, a scroll listener turns the offset into a value, a stop listener
     * snaps to the nearest item, a value button commits the value and a not-sure button stores a
     * negative marker.
     */
    private void initViews() {
        // Drives the chat: each message adds a bubble or shows the next input panel
        handler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Flow of message codes: 0, 1, 2 show the type chooser. Period path: 3, 4, 5, 6
                // open the period-length picker; a value goes 11 then 13 and not sure goes 12 then
                // 14, both joining at 15 and 16 for the cycle picker; a cycle value goes 17 then
                // 19 and not sure 18 then 20, joining at 21 and 22, which opens showCalendar.
                // Pregnancy path: 7, 8, 9, 10 open the week picker; not sure runs 24, 26, 27, 28
                // into the date-type panel, whose start choice runs 29, 301, 30, 302 and end
                // choice 31, 321, 32, 322 into buildCalendar.
                switch (msg.what) {
                    case 0:
                        // Marks the scripted intro as a transition so back presses are swallowed
                        // while it plays.
                        busy = true;
                        Option option0 = new Option();
                        // Prompts use Option.count as their index while the bubbles echoing the
                        // user's choice (cases 3, 7, 11, 12, 17, 18, 24, 29 and 31) use
                        // Option.defaultLevel; ChatAdapter gets both kinds through the same list.
                        option0.setIndex(Option.count);
                        // Substitutes the app name into the greeting's format string.
                        option0.setTitle(getString(R.string.chat_item_1, getString(R.string.app_name)));
                        chatItems.add(option0);
                        chatAdapter.notifyItemChanged(1);
                        chatRecycler.scrollToPosition(chatItems.size());
                        // Prompts are spaced 1500 ms apart, while an echoed user choice waits 800
                        // ms before the next prompt.
                        sendEmptyMessageDelayed(1, 1500);
                    break;
                    case 1:
                        Option option1 = new Option();
                        option1.setIndex(Option.count);
                        option1.setTitle(getString(R.string.welcome_tip_0));
                        chatItems.add(option1);
                        chatAdapter.notifyItemChanged(2);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(2, 1500);
                        break;
                    case 2:
                        // Records when the type question was shown, just before the chooser panel
                        // appears.
                        AppPrefs.recordLastQuestionTypeTime(WelcomeChatActivity.this, screenName);
                        chooseTypeContent.setVisibility(View.VISIBLE);
                        chatRecycler.scrollToPosition(chatItems.size());
                        ViewAnimator.animateIn(WelcomeChatActivity.this, chooseTypeContent);
                        break;
                    case 3:
                        // The period choice was tapped: the chooser is hidden and the choice is
                        // echoed as the user's bubble.
                        chooseTypeContent.setVisibility(View.GONE);

                        Option typeOption0 = new Option();
                        typeOption0.setIndex(Option.defaultLevel);
                        typeOption0.setTitle(getString(R.string.chat_item_2));
                        chatItems.add(typeOption0);
                        chatAdapter.notifyItemChanged(3);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(4, 800);
                        break;
                    case 4:
                        Option option2 = new Option();
                        option2.setIndex(Option.count);
                        option2.setTitle(getString(R.string.chat_item_5));
                        chatItems.add(option2);
                        chatAdapter.notifyItemChanged(4);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(5, 1500);
                        break;
                    case 5:
                        Option option3 = new Option();
                        option3.setIndex(Option.count);
                        // Appends an emoji only on API 21 and newer; older devices get the plain
                        // string.
                        if (Build.VERSION.SDK_INT >= 21) {
                            option3.setTitle(getString(R.string.chat_item_6) + " 🌊");
                        }else {
                            option3.setTitle(getString(R.string.chat_item_6));
                        }
                        chatItems.add(option3);
                        chatAdapter.notifyItemChanged(5);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(6, 1500);
                        break;
                    case 6:
                        // Records when the period-length question was shown before the panel
                        // appears.
                        AppPrefs.recordLastQuestionMensesTime(WelcomeChatActivity.this, screenName);
                        menstrualContent.setVisibility(View.VISIBLE);
                        chatRecycler.scrollToPosition(chatItems.size());
                        // Positions the period-length picker on item 3, which is length 4 because
                        // values are item plus 1, matching the default mensesLength; obj true
                        // selects the jump-and-hide branch of case 332, posted 100 ms later rather
                        // than run at once.
                        Message msg2 = Message.obtain();
                        msg2.what = 332;
                        msg2.arg1 = 3;
                        msg2.obj = true;
                        handler2.sendMessageDelayed(msg2, 100);
                        ViewAnimator.animateIn(WelcomeChatActivity.this, menstrualContent);
                        break;
                    case 7:
                        // The pregnancy choice was tapped: the chooser is hidden and the choice is
                        // echoed.
                        chooseTypeContent.setVisibility(View.GONE);

                        Option typeOption1 = new Option();
                        typeOption1.setIndex(Option.defaultLevel);
                        typeOption1.setTitle(getString(R.string.welcome_type_pregnancy_1));
                        chatItems.add(typeOption1);
                        chatAdapter.notifyItemChanged(3);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(8, 800);
                        break;
                    case 8:
                        Option option4 = new Option();
                        option4.setIndex(Option.count);
                        option4.setTitle(getString(R.string.chat_item_5));
                        chatItems.add(option4);
                        chatAdapter.notifyItemChanged(4);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(9, 1500);
                        break;
                    case 9:
                        Option option5 = new Option();
                        option5.setIndex(Option.count);
                        option5.setTitle(getString(R.string.welcome_type_pregnancy_3));
                        chatItems.add(option5);
                        chatAdapter.notifyItemChanged(5);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(10, 1500);
                        break;
                    case 10:
                        AppPrefs.recordPregnancyWeekQuestionTime(WelcomeChatActivity.this, screenName);
                        pregnancyContent.setVisibility(View.VISIBLE);
                        chatRecycler.scrollToPosition(chatItems.size());
                        // Same initial placement as case 6 but for the week picker: item 3 is week
                        // 4, matching the default pregnancyWeek.
                        Message msg3 = Message.obtain();
                        msg3.what = 352;
                        msg3.arg1 = 3;
                        msg3.obj = true;
                        sendMessageDelayed(msg3, 100);
                        ViewAnimator.animateIn(WelcomeChatActivity.this, pregnancyContent);
                        break;
                    case 11:
                        // The period-length value button was tapped: obj carries the text that
                        // button displayed, which is echoed unchanged as the user's bubble.
                        menstrualContent.setVisibility(View.GONE);

                        Option typeOption2 = new Option();
                        typeOption2.setIndex(Option.defaultLevel);
                        typeOption2.setTitle((String) msg.obj);
                        chatItems.add(typeOption2);
                        chatAdapter.notifyItemChanged(6);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(13, 800);
                        break;
                    case 12:
                        // Period length not sure: the echo uses the not-sure string, and the chain
                        // continues at 14 with its own prompt.
                        menstrualContent.setVisibility(View.GONE);

                        Option typeOption3 = new Option();
                        typeOption3.setIndex(Option.defaultLevel);
                        typeOption3.setTitle(getString(R.string.not_sure));
                        chatItems.add(typeOption3);
                        chatAdapter.notifyItemChanged(6);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(14, 800);
                        break;
                    // Cases 13 and 14 differ only in the prompt text; both continue at 15, so the
                    // cycle question is the same after either answer.
                    case 13:

                        Option option6 = new Option();
                        option6.setIndex(Option.count);
                        option6.setTitle(getString(R.string.chat_item_8));
                        chatItems.add(option6);
                        chatAdapter.notifyItemChanged(7);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(15, 1500);
                    break;
                    case 14:

                        Option option16 = new Option();
                        option16.setIndex(Option.count);
                        option16.setTitle(getString(R.string.chat_item_15));
                        chatItems.add(option16);
                        chatAdapter.notifyItemChanged(7);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(15, 1500);
                        break;
                    case 15:

                        Option option7 = new Option();
                        option7.setIndex(Option.count);
                        if (Build.VERSION.SDK_INT >= 21) {
                            option7.setTitle(getString(R.string.chat_item_7) + " 🌻");
                        } else {
                            option7.setTitle(getString(R.string.chat_item_7));
                        }
                        chatItems.add(option7);
                        chatAdapter.notifyItemChanged(8);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(16, 1500);
                    break;
                    case 16:
                        // Records when the cycle question was shown before the cycle panel
                        // appears.
                        AppPrefs.recordLastQuestionCycleTime(WelcomeChatActivity.this, screenName);
                        cycleContent.setVisibility(View.VISIBLE);
                        chatRecycler.scrollToPosition(chatItems.size());
                        // Places the cycle picker on item 12, which is 12 + 16 = 28, the default
                        // cycleLength, and hides its value button through the obj-true branch of
                        // case 342.
                        Message msg4 = Message.obtain();
                        msg4.what = 342;
                        msg4.arg1 = 12;
                        msg4.obj = true;
                        sendMessageDelayed(msg4, 100);
                        ViewAnimator.animateIn(WelcomeChatActivity.this, cycleContent);
                    break;
                    case 17:

                        // The cycle value button was tapped: obj carries its displayed text,
                        // echoed as the user's bubble.
                        cycleContent.setVisibility(View.GONE);

                        Option typeOption4 = new Option();
                        typeOption4.setIndex(Option.defaultLevel);
                        typeOption4.setTitle((String) msg.obj);
                        chatItems.add(typeOption4);
                        chatAdapter.notifyItemChanged(9);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(19, 800);
                    break;
                    case 18:

                        // Cycle length not sure: echoes the not-sure string and continues at 20
                        // with a different prompt.
                        cycleContent.setVisibility(View.GONE);

                        Option typeOption5 = new Option();
                        typeOption5.setIndex(Option.defaultLevel);
                        typeOption5.setTitle(getString(R.string.not_sure));
                        chatItems.add(typeOption5);
                        chatAdapter.notifyItemChanged(9);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(20, 800);
                    break;
                    case 19:

                        Option option8 = new Option();
                        option8.setIndex(Option.count);
                        option8.setTitle(getString(R.string.chat_item_14));
                        chatItems.add(option8);
                        chatAdapter.notifyItemChanged(10);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(21, 1500);
                    break;
                    // Joins case 19 at 21, so both answers lead to the same last-period prompt.
                    case 20:

                        Option option18 = new Option();
                        option18.setIndex(Option.count);
                        option18.setTitle(getString(R.string.chat_item_16));
                        chatItems.add(option18);
                        chatAdapter.notifyItemChanged(10);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(21, 1500);
                        break;
                    case 21:

                        Option option9 = new Option();
                        option9.setIndex(Option.count);
                        option9.setTitle(getString(R.string.set_last_period_tip));
                        chatItems.add(option9);
                        chatAdapter.notifyItemChanged(11);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(22, 1500);
                    break;
                    case 22:
                        AppPrefs.recordLastPeriodStartQuestionTime(WelcomeChatActivity.this, screenName);
                        // The period path ends in showCalendar, which starts with an empty map;
                        // the pregnancy paths end in buildCalendar, which pre-fills limits.
                        showCalendar();
                    break;
                    case 24:
                        // Pregnancy week not sure: the week panel is hidden and the chain leads to
                        // the date-type question; a week value instead skips the chat and saves at
                        // once.
                        pregnancyContent.setVisibility(View.GONE);

                        Option typeOption6 = new Option();
                        typeOption6.setIndex(Option.defaultLevel);
                        typeOption6.setTitle(getString(R.string.not_sure));
                        chatItems.add(typeOption6);
                        chatAdapter.notifyItemChanged(6);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(26, 800);
                        break;
                    case 26:

                        Option option23 = new Option();
                        option23.setIndex(Option.count);
                        option23.setTitle(getString(R.string.chat_item_3));
                        chatItems.add(option23);
                        chatAdapter.notifyItemChanged(7);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(27, 1500);
                    break;
                    case 27:

                        Option option24 = new Option();
                        option24.setIndex(Option.count);
                        option24.setTitle(getString(R.string.welcome_type_pregnancy_4));
                        chatItems.add(option24);
                        chatAdapter.notifyItemChanged(8);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(28, 1500);
                        break;
                    case 28:
                        // Records when the date-type question was shown before its panel appears.
                        AppPrefs.recordPregnancyTypeQuestionTime(WelcomeChatActivity.this, screenName);
                        dateTypeContent.setVisibility(View.VISIBLE);
                        chatRecycler.scrollToPosition(chatItems.size());
                        ViewAnimator.animateIn(WelcomeChatActivity.this, dateTypeContent);
                    break;
                    case 29:

                        // Known start date chosen (dateType 1): echoes the choice and continues
                        // 301, 30, 302 to the start-date calendar.
                        dateTypeContent.setVisibility(View.GONE);

                        Option dateOption = new Option();
                        dateOption.setIndex(Option.defaultLevel);
                        dateOption.setTitle(getString(R.string.welcome_type_pregnancy_6));
                        chatItems.add(dateOption);
                        chatAdapter.notifyItemChanged(9);
                        chatRecycler.scrollToPosition(chatItems.size());
                        // Codes 301, 302, 321 and 322 extend the numbering inside the two
                        // date-type chains and collide with no other case.
                        sendEmptyMessageDelayed(301, 800);

                    break;
                    case 301:

                        Option option11 = new Option();
                        option11.setIndex(Option.count);
                        option11.setTitle(getString(R.string.chat_item_8));
                        chatItems.add(option11);
                        chatAdapter.notifyItemChanged(10);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(30, 1500);

                        break;
                    case 30:

                        Option option10 = new Option();
                        option10.setIndex(Option.count);
                        option10.setTitle(getString(R.string.chat_item_9));
                        chatItems.add(option10);
                        chatAdapter.notifyItemChanged(11);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(302, 1500);

                    break;
                    case 31:
                        // Known end date chosen (dateType 2): echoes the choice and continues 321,
                        // 32, 322 to the end-date calendar.
                        dateTypeContent.setVisibility(View.GONE);

                        Option dateOption1 = new Option();
                        dateOption1.setIndex(Option.defaultLevel);
                        dateOption1.setTitle(getString(R.string.welcome_type_pregnancy_7));
                        chatItems.add(dateOption1);
                        chatAdapter.notifyItemChanged(9);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(321, 800);

                        break;
                    case 321:
                        Option option14 = new Option();
                        option14.setIndex(Option.count);
                        option14.setTitle(getString(R.string.chat_item_8));
                        chatItems.add(option14);
                        chatAdapter.notifyItemChanged(10);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(32, 1500);

                        break;
                    case 32:

                        Option option15 = new Option();
                        option15.setIndex(Option.count);
                        option15.setTitle(getString(R.string.chat_item_10));
                        chatItems.add(option15);
                        chatAdapter.notifyItemChanged(11);
                        chatRecycler.scrollToPosition(chatItems.size());
                        sendEmptyMessageDelayed(322, 1500);

                        break;
                    case 322:
                        // Both date chains record their own timing and then share buildCalendar,
                        // which reads dateType to choose the limits.
                        AppPrefs.recordPregnancyEndQuestionTime(WelcomeChatActivity.this, screenName);
                        buildCalendar();
                        break;
                    case 302:
                        AppPrefs.recordPregnancyStartQuestionTime(WelcomeChatActivity.this, screenName);
                        buildCalendar();
                        break;
                    // Shows the commit button for the period picker with the value in arg1
                    // formatted in days; sent by the scroll listeners whenever the value changes
                    // under a finger or after a fling.
                    case 33:
                        mensesValueLayout.setVisibility(View.VISIBLE);
                        mensesValueText.setText(LocalizedTimeText.getCountWithDayUnit(WelcomeChatActivity.this,msg.arg1));
                    break;
                    case 34:
                        cycleValueLayout.setVisibility(View.VISIBLE);
                        cycleValueText.setText(LocalizedTimeText.getCountWithDayUnit(WelcomeChatActivity.this,msg.arg1));
                    break;
                    // Same as 33 for the week picker, formatted in weeks.
                    case 35:
                        pregnancyValueLayout.setVisibility(View.VISIBLE);
                        pregnancyValueText.setText(LocalizedTimeText.getCountWithWeekUnit(WelcomeChatActivity.this,msg.arg1));
                    break;
                    // obj true jumps to item arg1, calls setPosition with minus arg1 and no
                    // animation, and hides the value button so the initial placement is not
                    // offered for committing until the user scrolls. obj false is the snap after a
                    // scroll stops, smoothly centring item arg1.
                    case 332:
                        if ((Boolean)msg.obj) {
                            mensesScroll.scrollTo((int)(msg.arg1 * mensesPickerConfig.getItemSpacing()), 0);
                            mensesPicker.setPosition(-msg.arg1, false);
                            mensesValueLayout.setVisibility(View.GONE);
                        } else {
                            mensesScroll.smoothScrollTo((int)(msg.arg1 * mensesPickerConfig.getItemSpacing()), 0);
                        }
                    break;
                    case 342:
                        if ((Boolean)msg.obj) {
                            cycleScroll.scrollTo((int)(msg.arg1 * cyclePickerConfig.getItemSpacing()), 0);
                            cyclePicker.setPosition(-msg.arg1, false);
                            cycleValueLayout.setVisibility(View.GONE);
                        } else {
                            cycleScroll.smoothScrollTo((int)(msg.arg1 * cyclePickerConfig.getItemSpacing()), 0);
                        }
                    break;
                    case 352:
                        if ((Boolean)msg.obj) {
                            pregnancyScroll.scrollTo((int)(msg.arg1 * pregnancyPickerConfig.getItemSpacing()), 0);
                            pregnancyPicker.setPosition(-msg.arg1, false);
                            pregnancyValueLayout.setVisibility(View.GONE);
                        } else {
                            pregnancyScroll.smoothScrollTo((int)(msg.arg1 * pregnancyPickerConfig.getItemSpacing()), 0);
                        }
                    break;
                    // Ends onboarding: arg1 is 1 after saveAndShowResult and 2 after a successful
                    // sync, passed on to TabActivity.launch; finish removes this screen so back
                    // does not return to it.
                    case 37:
                        AppPrefs.recordWelcomeEndTime(WelcomeChatActivity.this, screenName);
                        EventTracker.logWelcomeSaveSuccess(WelcomeChatActivity.this);
                        AppPrefs.setBackupTipCount(WelcomeChatActivity.this, 0);
                        TabActivity.launch(WelcomeChatActivity.this, false, 0, msg.arg1);
                        finish();
                    break;
                }

            }
        };
        // Chat list: vertical layout and no item animator, with bubbles appended by the handler.
        chatRecycler = findViewById(R.id.mrv_chat);
        chatRecycler.setSpeedScale(1.5);
        LinearLayoutManager chatLayoutManager = new LinearLayoutManager(this);
        chatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatRecycler.setLayoutManager(chatLayoutManager);
        chatRecycler.setItemAnimator(null);
        chatItems = new ArrayList<>();
        chatAdapter = new ChatAdapter(this, chatItems);
        chatRecycler.setAdapter(chatAdapter);
        chooseTypeContent = findViewById(R.id.ll_content0);
        chooseTypeContent.setVisibility(View.GONE);
        // Each type button sets pregnancyMode before starting its chain, because later steps and
        // the back handlers read it.
        findViewById(R.id.ll_type_cycle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    pregnancyMode = false;
                    handler2.sendEmptyMessage(3);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-记录经期");
                }
            }
        });
        findViewById(R.id.ll_type_pregnancy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    pregnancyMode = true;
                    handler2.sendEmptyMessage(7);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-记录怀孕");
                }
            }
        });
        // Restore starts the sign-in flow and leaves busy raised until onActivityResult or the
        // sync callbacks lower it.
        View restoreButton = findViewById(R.id.ll_type_restore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-恢复数据");
                    restoreData();
                }
            }
        });

        menstrualContent = findViewById(R.id.ll_content1);
        menstrualContent.setVisibility(View.GONE);

        mensesScroll = findViewById(R.id.mhsv_menses);
        LinearLayout mensesLayout = findViewById(R.id.ll_menses);
        mensesValueLayout = findViewById(R.id.rl_menses_value);
        mensesValueLayout.setVisibility(View.GONE);
        mensesValueText = findViewById(R.id.tv_menses_value);
        // Replaces the layout's children with a picker built from PickerMetrics(this, 1, 15);
        // positions map to period lengths as item plus 1.
        mensesLayout.removeAllViews();
        mensesPickerConfig = new PickerMetrics(this, 1, 15);
        mensesPicker = new SinglePickerView(this, mensesPickerConfig, getString(R.string.swipe_tip_1));
        mensesLayout.addView(mensesPicker);
        mensesScroll.setOnTouchListener(new View.OnTouchListener() {

            // Returns false so the scroll view still receives and handles the gesture; the
            // listener only records whether a finger is down.
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mensesTouched = true;
                        break;
                    default:
                        mensesTouched = false;
                        break;
                }
                return false;
            }
        });
        mensesScroll.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Maps the offset to the nearest item: with an item spacing of 40 px and scrollX
                // 130, 130/40 = 3.25 rounds to item 3, a period length of 4. Negative overscroll
                // is clamped to 0 and the result to itemCount - 1.
                int item = Math.round(Math.max(0, mensesScroll.getScrollX())*1f / mensesPickerConfig.getItemSpacing());
                item = Math.min(mensesPickerConfig.getItemCount()-1, item);

                // Only finger-driven scrolls update the length and reveal the value button; the
                // programmatic jump in case 332 passes through here with mensesTouched false and
                // changes nothing.
                if (mensesTouched) {
                    Message msg = Message.obtain();
                    msg.what = 33;
                    mensesLength = item + 1;
                    msg.arg1 = mensesLength;
                    handler2.sendMessage(msg);
                }

                mensesPicker.setPosition(item, mensesTouched);
            }
        });
        // After any scroll settles, including a fling that kept moving after the finger lifted,
        // the picker snaps to the nearest item 100 ms later, and the stored length is updated and
        // shown only if it differs from the current one.
        mensesScroll.setOnScrollStopListener(new MyHorizontalScrollView.OnScrollStopListener() {
            @Override
            public void onStop() {
                int item = Math.round(Math.max(0, mensesScroll.getScrollX())*1f / mensesPickerConfig.getItemSpacing());
                item = Math.min(mensesPickerConfig.getItemCount()-1, item);
                Message msg2 = Message.obtain();
                msg2.what = 332;
                msg2.arg1 = item;
                msg2.obj = false;
                handler2.sendMessageDelayed(msg2, 100);
                if(mensesLength != item + 1) {
                    Message msg = Message.obtain();
                    msg.what = 33;
                    mensesLength = item + 1;
                    msg.arg1 = mensesLength;
                    handler2.sendMessage(msg);
                }
            }
        });
        // Not sure stores -4 for the period length: showCalendar treats a value of 0 or below as
        // unanswered, and saveAndShowResult saves it as 5.
        findViewById(R.id.ll_not_sure_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    mensesLength = -4;
                    handler2.sendEmptyMessage(12);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-流血日-不确定");
                }
            }
        });
        findViewById(R.id.iv_back_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFromMenses();
            }
        });
        // Commits the period length shown on the button by echoing its text through case 11;
        // mensesLength itself was already set by the scroll listeners.
        mensesValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    Message msg2 = Message.obtain();
                    msg2.what = 11;
                    msg2.obj = mensesValueText.getText().toString();
                    handler2.sendMessage(msg2);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-流血日-总计");
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-流血日-" + mensesLength);
                }
            }
        });

        cycleContent = findViewById(R.id.ll_content2);
        cycleContent.setVisibility(View.GONE);

        cycleScroll = findViewById(R.id.mhsv_cycle);
        LinearLayout cycleLayout = findViewById(R.id.ll_cycle);
        cycleValueLayout = findViewById(R.id.rl_cycle_value);
        cycleValueLayout.setVisibility(View.GONE);
        cycleValueText = findViewById(R.id.tv_cycle_value);
        cycleLayout.removeAllViews();
        // The cycle picker is built from PickerMetrics(this, 16, 84) and values are item plus 16,
        // so item 0 is 16 and item 12 is 28.
        cyclePickerConfig = new PickerMetrics(this, 16, 84);
        cyclePicker = new SinglePickerView(this, cyclePickerConfig, getString(R.string.swipe_tip_1));
        cycleLayout.addView(cyclePicker);
        cycleScroll.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        cycleTouched = true;
                        break;
                    default:
                        cycleTouched = false;
                        break;
                }
                return false;
            }
        });
        cycleScroll.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Worked example with an item spacing of 40 px: scrollX 500 gives 12.5, Math.round
                // gives 13, so the cycle length is 29; the result is clamped to the last item.
                int item = Math.round(Math.max(0, cycleScroll.getScrollX())*1f / cyclePickerConfig.getItemSpacing());
                item = Math.min(cyclePickerConfig.getItemCount()-1, item);

                if (cycleTouched) {
                    Message msg = Message.obtain();
                    msg.what = 34;
                    cycleLength = item + 16;
                    msg.arg1 = cycleLength;
                    handler2.sendMessage(msg);
                }

                cyclePicker.setPosition(item, cycleTouched);
            }
        });
        cycleScroll.setOnScrollStopListener(new MyHorizontalScrollView.OnScrollStopListener() {
            @Override
            public void onStop() {
                int item = Math.round(Math.max(0, cycleScroll.getScrollX())*1f / cyclePickerConfig.getItemSpacing());
                item = Math.min(cyclePickerConfig.getItemCount()-1, item);
                Message msg2 = Message.obtain();
                msg2.what = 342;
                msg2.arg1 = item;
                msg2.obj = false;
                handler2.sendMessageDelayed(msg2, 100);
                if(cycleLength != item + 16) {
                    Message msg = Message.obtain();
                    msg.what = 34;
                    cycleLength = item + 16;
                    msg.arg1 = cycleLength;
                    handler2.sendMessage(msg);
                }
            }
        });
        findViewById(R.id.ll_not_sure_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    // Not sure stores -28, which saveAndShowResult replaces with the default 28
                    // and showCalendar treats as unanswered.
                    cycleLength = -28;
                    handler2.sendEmptyMessage(18);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-经期-不确定");
                }
            }
        });
        findViewById(R.id.iv_back_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFromCycle();
            }
        });
        // Commits the cycle length by echoing the button text through case 17.
        cycleValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    Message msg2 = Message.obtain();
                    msg2.what = 17;
                    msg2.obj = cycleValueText.getText().toString();
                    handler2.sendMessage(msg2);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-经期-总计");
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-经期-" + cycleLength);
                }
            }
        });

        // Calendar panel: the header labels are ordered before any calendar adapter is attached.
        calendarContent = findViewById(R.id.ll_content3);
        calendarContent.setVisibility(View.GONE);
        weekLabels[0] = findViewById(R.id.first_of_week);
        weekLabels[1] = findViewById(R.id.second_of_week);
        weekLabels[2] = findViewById(R.id.third_of_week);
        weekLabels[3] = findViewById(R.id.fourth_of_week);
        weekLabels[4] = findViewById(R.id.fifth_of_week);
        weekLabels[5] = findViewById(R.id.sixth_of_week);
        weekLabels[6] = findViewById(R.id.seventh_of_week);
        setWeekLabels();
        calendarRecycler = findViewById(R.id.rv_calendar);
        notSureDateView = findViewById(R.id.ll_not_sure_3);
        dateValueLayout = findViewById(R.id.rl_date_value);
        dateValueLayout.setVisibility(View.GONE);
        dateValueText = findViewById(R.id.tv_date_value);
        calendarRecycler.setSpeedScale(0.5);
        LinearLayoutManager calendarLayoutManager = new LinearLayoutManager(this);
        calendarLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        calendarRecycler.setLayoutManager(calendarLayoutManager);
        calendarRecycler.setItemAnimator(null);
        // Created once here and cleared again by showCalendar and buildCalendar each time the
        // calendar opens.
        dayMap = new HashMap<>();
        
        findViewById(R.id.iv_back_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFromCalendar();
            }
        });
        
        // Not sure for the date skips the chat echo and saves straight away; saveAndShowResult
        // then derives the date from dayMap, and in the pregnancy paths this button stays hidden.
        notSureDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    saveAndShowResult();
                }
            }
        });
        
        // Confirms the shown date; it becomes visible only once a change listener has found a
        // selected day.
        dateValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    saveAndShowResult();
                }
            }
        });

        pregnancyContent = findViewById(R.id.ll_content4);
        pregnancyContent.setVisibility(View.GONE);

        pregnancyScroll = findViewById(R.id.mhsv_pregnancy);
        LinearLayout pregnancyLayout = findViewById(R.id.ll_pregnancy);
        pregnancyValueLayout = findViewById(R.id.rl_pregnancy_value);
        pregnancyValueLayout.setVisibility(View.GONE);
        pregnancyValueText = findViewById(R.id.tv_pregnancy_value);
        pregnancyLayout.removeAllViews();
        // The week picker is built from PickerMetrics(this, 1, 42) and values are item plus 1.
        pregnancyPickerConfig = new PickerMetrics(this, 1, 42);
        pregnancyPicker = new SinglePickerView(this, pregnancyPickerConfig, getString(R.string.swipe_tip_2));
        pregnancyLayout.addView(pregnancyPicker);
        pregnancyScroll.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        pregnancyTouched = true;
                        break;
                    default:
                        pregnancyTouched = false;
                        break;
                }
                return false;
            }
        });
        pregnancyScroll.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int item = Math.round(Math.max(0, pregnancyScroll.getScrollX())*1f / pregnancyPickerConfig.getItemSpacing());
                item = Math.min(pregnancyPickerConfig.getItemCount()-1, item);

                if (pregnancyTouched) {
                    Message msg = Message.obtain();
                    msg.what = 35;
                    pregnancyWeek = item + 1;
                    msg.arg1 = pregnancyWeek;
                    handler2.sendMessage(msg);
                }

                pregnancyPicker.setPosition(item, pregnancyTouched);
            }
        });
        pregnancyScroll.setOnScrollStopListener(new MyHorizontalScrollView.OnScrollStopListener() {
            @Override
            public void onStop() {
                int item = Math.round(Math.max(0, pregnancyScroll.getScrollX())*1f / pregnancyPickerConfig.getItemSpacing());
                item = Math.min(pregnancyPickerConfig.getItemCount()-1, item);
                Message msg2 = Message.obtain();
                msg2.what = 352;
                msg2.arg1 = item;
                msg2.obj = false;
                handler2.sendMessageDelayed(msg2, 100);
                if (pregnancyWeek != item + 1) {
                    Message msg = Message.obtain();
                    msg.what = 35;
                    pregnancyWeek = item + 1;
                    msg.arg1 = pregnancyWeek;
                    handler2.sendMessage(msg);
                }
            }
        });
        findViewById(R.id.ll_not_sure_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    // Not sure for the week stores -4 and leads to the date-type question;
                    // backFromDateType restores it to 4.
                    pregnancyWeek = -4;
                    handler2.sendEmptyMessage(24);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-怀孕周数-不确定");
                }
            }
        });
        findViewById(R.id.iv_back_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFromPregnancyWeek();
            }
        });
        // A chosen week is saved at once with dateType still 0, so saveAndShowResult uses the
        // week-based branch.
        pregnancyValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    saveAndShowResult();
                }
            }
        });

        dateTypeContent = findViewById(R.id.ll_content5);
        // Start-date choice sets dateType 1, which buildCalendar and the save step read.
        findViewById(R.id.ll_type_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    dateType = 1;
                    handler2.sendEmptyMessage(29);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-怀孕-开始日");
                }
            }
        });
        // End-date choice sets dateType 2, which makes buildCalendar open on the current month
        // with ten extra months.
        findViewById(R.id.ll_type_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!busy) {
                    busy = true;
                    dateType = 2;
                    handler2.sendEmptyMessage(31);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-怀孕-结束日");
                }
            }
        });
        findViewById(R.id.iv_back_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFromDateType();
            }
        });
        // Result overlay views used by saveAndShowResult's animations.
        resultLayout = findViewById(R.id.rl_result);
        resultContent = findViewById(R.id.ll_result_1);
        resultAnimation = findViewById(R.id.lav_result_2);
        babyImage = findViewById(R.id.iv_baby);
        cloudImage = findViewById(R.id.iv_cloud);
    }

    /**
     * Opens the FirebaseUI sign-in screen offering Google, Facebook and email accounts with Smart
     * Lock off; the outcome arrives in onActivityResult under request code 123, and busy stays
     * raised until then.
     */
    private void restoreData() {
        EventTracker.logSelectContent(this, "三方登录", "登陆方式选择-欢迎页面");
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.EmailBuilder().build());

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setIsSmartLockEnabled(false)
                        .setLogo(R.drawable.ic_sign_in)
                        .setTitle(getString(R.string.main_restore_data))
                        .build(),
                123);
    }
    
    /**
     * Opens the last-period calendar for the period path with an empty dayMap. The listener treats
     * the map as the selection: exactly one entry becomes selectedDate and reveals the confirm
     * button, while zero or several entries reset selectedDate to 0 and hide it.
     */
    private void showCalendar() {
        dayMap.clear();
        calendarAdapter = new EditCalendarAdapter(this, false, false, dayMap, new DayEditor.CalendarChangeListener() {
            @Override
            public void onChanged() {
                if (dayMap.size()==1) {
                    selectedDate = dayMap.keySet().iterator().next();
                    dateValueLayout.setVisibility(View.VISIBLE);
                    dateValueText.setText(DateHelper.formatShortDate(WelcomeChatActivity.this, DateHelper.yyyymmddToMillis(selectedDate), locale));
                } else {
                    selectedDate = 0L;
                    dateValueLayout.setVisibility(View.GONE);
                    dateValueText.setText("");
                }
                calendarAdapter.notifyDataSetChanged();
            }
        });
        calendarRecycler.setAdapter(calendarAdapter);
        calendarRecycler.setVisibility(View.INVISIBLE);
        WelcomeActivity.scrollRecyclerView(this, calendarRecycler, true);
        calendarContent.setVisibility(View.VISIBLE);
        dateValueLayout.setVisibility(View.GONE);
        dateValueText.setText("");
        // The not-sure date button appears only if at least one earlier answer was a number;
        // answering not sure to both lengths (-4 and -28) hides it, so a date must then be picked.
        notSureDateView.setVisibility(mensesLength > 0 || cycleLength > 0 ? View.VISIBLE : View.GONE);

        chatRecycler.scrollToPosition(chatItems.size());
        ViewAnimator.animateIn(WelcomeChatActivity.this, calendarContent);
    }

    /**
     * Builds the pregnancy calendar, pre-filling dayMap with entries whose visible and active
     * flags are false to mark the days outside the allowed range, then attaches an adapter whose
     * listener takes the first active entry as the selection. dateType 2 bounds the range from
     * today forward, any other value bounds it backward from today, and the not-sure button is
     * always hidden.
     */
    private void buildCalendar() {
        dayMap.clear();
        if( dateType == 2 ) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(DateHelper.getTodayStartMillis());
            int yr = cal.get(Calendar.YEAR);
            int mt = cal.get(Calendar.MONTH);

            // Moves the calendar to the 1st of the current month so the loop below can walk from
            // there toward today.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            long firstDay = cal.getTimeInMillis();

            // Pre-fills d entries one day apart starting on the 1st; for d = 9 they are days 1
            // through 9 of this month.
            int d = DateHelper.daysBetween(firstDay, DateHelper.getTodayStartMillis());
            for (int i = 0; i < d; i++) {
                NotificationSettings ns = new NotificationSettings();
                ns.setVisible(false);
                ns.setActive(false);
                dayMap.put(DateHelper.dayToYmdNumber(DateHelper.shiftDays(firstDay, i)), ns);
            }

            // Finds the day 279 days after today; the loop then pre-fills the later days of that
            // month, from start_day + 1 up to the calendar's largest DAY_OF_MONTH value.
            cal.setTimeInMillis(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), 279));
            int start_day = cal.get(Calendar.DAY_OF_MONTH);
            int last_day = cal.getMaximum(Calendar.DAY_OF_MONTH);
            for (int i = start_day + 1; i <= last_day; i++) {
                cal.set(Calendar.DAY_OF_MONTH, i);
                NotificationSettings ns = new NotificationSettings();
                ns.setVisible(false);
                ns.setActive(false);
                dayMap.put(DateHelper.toYmdNumber(cal), ns);
            }
            calendarAdapter = new EditCalendarAdapter(this, false, true, dayMap, new DayEditor.CalendarChangeListener() {
                @Override
                public void onChanged() {
                    // Returns the first active entry the HashMap iteration meets; pre-filled
                    // entries are inactive, so they never count as a selection.
                    boolean found = false;
                    for(long d: dayMap.keySet()) {
                        if(dayMap.get(d).isActive()) {
                            selectedDate = d;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        dateValueLayout.setVisibility(View.VISIBLE);
                        dateValueText.setText(DateHelper.formatShortDate(WelcomeChatActivity.this, DateHelper.yyyymmddToMillis(selectedDate), locale));
                    } else {
                        selectedDate = 0L;
                        dateValueLayout.setVisibility(View.GONE);
                        dateValueText.setText("");
                    }
                    calendarAdapter.notifyDataSetChanged();
                }
            });
            // The end-date calendar begins with the current month and shows ten extra months after
            // it.
            calendarAdapter.setStartYearMonth(yr, mt);
            calendarAdapter.setExtraMonths(10);
        } else {
            // Start-date branch: pre-fills the seven days after today, days 1 to 7 from today.
            for(int i = 1; i <= 7; i++) {
                NotificationSettings ns = new NotificationSettings();
                ns.setVisible(false);
                ns.setActive(false);
                dayMap.put(DateHelper.dayToYmdNumber(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), i)), ns);
            }

            Calendar cal = Calendar.getInstance();
            // Finds the day 300 days before today; days 1 up to the day before it in that month
            // are pre-filled, so if it falls on the 15th, days 1 to 14 get entries, and the
            // calendar begins in that month.
            cal.setTimeInMillis(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -300));
            int yr = cal.get(Calendar.YEAR);
            int mt = cal.get(Calendar.MONTH);
            int start_day = cal.get(Calendar.DAY_OF_MONTH);
            for (int i = 1; i < start_day; i++) {
                cal.set(Calendar.DAY_OF_MONTH, i);
                NotificationSettings ns = new NotificationSettings();
                ns.setVisible(false);
                ns.setActive(false);
                dayMap.put(DateHelper.toYmdNumber(cal), ns);
            }

            calendarAdapter = new EditCalendarAdapter(this, false, false, dayMap, new DayEditor.CalendarChangeListener() {
                @Override
                public void onChanged() {
                    boolean found = false;
                    for(long d: dayMap.keySet()) {
                        if(dayMap.get(d).isActive()) {
                            selectedDate = d;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        dateValueLayout.setVisibility(View.VISIBLE);
                        dateValueText.setText(DateHelper.formatShortDate(WelcomeChatActivity.this, DateHelper.yyyymmddToMillis(selectedDate), locale));
                    } else {
                        selectedDate = 0L;
                        dateValueLayout.setVisibility(View.GONE);
                        dateValueText.setText("");
                    }
                    calendarAdapter.notifyDataSetChanged();
                }
            });
            calendarAdapter.setStartYearMonth(yr, mt);
        }

        calendarRecycler.setAdapter(calendarAdapter);
        calendarRecycler.setVisibility(View.INVISIBLE);
        // Passes true only for the start-date calendar, the same flag showCalendar passes as true
        // for the period path.
        WelcomeActivity.scrollRecyclerView(this, calendarRecycler, dateType == 1);
        calendarContent.setVisibility(View.VISIBLE);
        dateValueLayout.setVisibility(View.GONE);
        dateValueText.setText("");
        // Hidden in both pregnancy branches, so the user must pick a date to continue.
        notSureDateView.setVisibility(View.GONE);

        chatRecycler.scrollToPosition(chatItems.size());
        ViewAnimator.animateIn(WelcomeChatActivity.this, calendarContent);
    }
    
    /**
     * Shows the thank-you overlay, plays the exit animations and stores the collected answers in
     * one call; the stores run immediately on the UI thread while the animation plays, and the
     * move to TabActivity waits for message 37 posted at the animation's end.
     */
    private void saveAndShowResult() {
        busy = true;
        resultLayout.setVisibility(View.VISIBLE);
        resultContent.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_thanks)).setText(getString(R.string.chat_item_17).toUpperCase());
        if (pregnancyMode) {
            ((TextView)findViewById(R.id.tv_tip)).setText(getString(R.string.chat_item_19));
        } else {
            ((TextView)findViewById(R.id.tv_tip)).setText(getString(R.string.chat_item_18));
        }

        resultAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Bobs the image down by 10% of its own height and back: 350 ms per pass, repeated 7 times
        // in reverse mode, so 8 passes take 2800 ms before onAnimationEnd runs.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.1f);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resultContent.setVisibility(View.GONE);
                resultAnimation.setVisibility(View.VISIBLE);
                // After the bob ends, the Lottie animation plays and message 37 follows 1000 ms
                // later, about 3.8 s after the tap in total.
                resultAnimation.playAnimation();

                Message m = Message.obtain();
                m.what = 37;
                m.arg1 = 1;
                handler2.sendMessageDelayed(m, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setDuration(350);
        translateAnimation.setRepeatCount(7);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        babyImage.startAnimation(translateAnimation);

        // Slides the cloud from +50% to -50% of its own width over 10 s and back once more in
        // reverse, 20 s in total.
        TranslateAnimation cloudAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        cloudAnimation.setDuration(10000);
        cloudAnimation.setRepeatCount(1);
        cloudAnimation.setRepeatMode(Animation.REVERSE);

        cloudImage.startAnimation(cloudAnimation);

        if (pregnancyMode) {
            // The pregnancy record always gets uid 0, cycle 280, period 4 and the pregnancy flag;
            // only the start date depends on dateType.
            PeriodCompat p = new PeriodCompat();
            p.setUid(0);
            p.setCycle(280);
            p.setPregnancy(true);
            p.setPeriod(4);
            switch (dateType) {
                case 1:
                    AppPrefs.recordSave1Time(this, screenName);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-怀孕开始日期-Save");
                    // The start-date branch stores the picked day number directly through
                    // setDbStart, while the other two branches compute millis and use setStart.
                    p.setDbStart(selectedDate);
                    break;
                case 2:
                    AppPrefs.recordSave2Time(this, screenName);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-怀孕结束日期-Save");
                    // Start is the chosen end day converted to millis, moved back 279 days.
                    p.setStart(DateHelper.shiftDays(DateHelper.yyyymmddToMillis(selectedDate), -279));
                    p.setPregnancyDate(1);
                    break;
                default:
                    AppPrefs.recordSave3DateTime(this, screenName);
                    EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-怀孕周数-Save");
                    // Start is today moved back (week - 1) × 7 days: week 4 gives 21 days back,
                    // and week 1 gives today.
                    p.setStart(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -(pregnancyWeek-1)*7));
                    break;
            }
            DataAccess.insertPeriod(this, p, true);
            // Refreshes the shared PeriodSettings period cache after the insert, then switches the
            // app into pregnancy mode.
            PeriodSettings.getInstance().loadPeriodsIfEmpty(this);
            SettingsUtils.setPregnancyMode(this, true);
        } else {
            // An empty map means no date; one entry is the date; with several entries selectedDate
            // keeps the 0 the listener set.
            if (dayMap.size()==0) {
                selectedDate = 0L;
            } else if (dayMap.size()==1) {
                selectedDate = dayMap.keySet().iterator().next();
            }

            // Replaces the not-sure markers (and any other value of 0 or below) with the defaults
            // 28 and 5.
            SettingsUtils.setCycleLength(this, cycleLength<=0? 28: cycleLength);
            SettingsUtils.setPeriodLength(this, mensesLength<=0? 5: mensesLength);
            // A period record is added only when a day was chosen; the not-sure date path with an
            // empty map stores only the lengths.
            if (selectedDate > 0L) {
                PeriodCompat p = new PeriodCompat();
                p.setDbStart(selectedDate);
                PeriodCalculator.addPeriod(this, p, true, false);
            }

            AppPrefs.recordSave4Time(this, screenName);
            EventTracker.logSelectContent(WelcomeChatActivity.this, screenName, "点击-经期开始日期-Save");
        }
        if(!DataAccess.initUser(WelcomeChatActivity.this)) {
            DataAccess.initUser(WelcomeChatActivity.this);
        }
        // Sets the current uid to 0, the same uid the pregnancy record carries.
        SettingsUtils.setUid(this, 0);
    }

    /**
     * Catches BadTokenException because showing a dialog throws it when the activity window is no
     * longer valid, for example after the screen has gone.
     */
    private void showSyncError(){
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setTitle(getString(R.string.tip));
            builder.setMessage(R.string.sync_failed);
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.show();

        } catch (WindowManager.BadTokenException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the cloud sync after sign-in; provider is used only to label the analytics events.
     * Success stores the account name and finishes onboarding through message 37 with arg1 2, and
     * failure shows an error and lowers busy.
     */
    private void syncData(final String provider) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sync_data)+"...");
        progressDialog.show();

        EventTracker.logSelectContent(WelcomeChatActivity.this, "三方登录", "欢迎页面-" + provider + "-开始");
        CloudSync.getInstance().startSync(this, 2, new SyncCallback() {
            @Override
            public void onSuccess() {
                EventTracker.logSelectContent(WelcomeChatActivity.this, "三方登录", "欢迎页面-" + provider + "-成功");
                // Copies the account display name into the local user row for the current uid
                // before marking the sync complete.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    User u = DataAccess.getUser(WelcomeChatActivity.this, SettingsUtils.getUid(WelcomeChatActivity.this));
                    u.setName(user.getDisplayName());
                    ContentValues values = new ContentValues();
                    values.put("username", u.getName());
                    DataAccess.updateUser(WelcomeChatActivity.this, values, u.getUid());
                }

                SettingsUtils.markSyncCompleted(WelcomeChatActivity.this);
                // Dismissing the dialog, the toast and the handler message are posted with
                // runOnUiThread so they run on the main thread whichever thread calls back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Dismiss is guarded and any exception is dropped, so a dialog whose
                            // window is gone cannot stop the move to TabActivity.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception ignored) {
                        }

                        AppPrefs.recordSave5Time(WelcomeChatActivity.this, screenName);
                        ToastHelper.showToast(new WeakReference<>(WelcomeChatActivity.this), getString(R.string.sync_success));
                        Message msg = Message.obtain();
                        msg.what = 37;
                        msg.arg1 = 2;
                        handler2.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                EventTracker.logSelectContent(WelcomeChatActivity.this, "三方登录", "欢迎页面-" + provider + "-失败-总计");
                EventTracker.logSelectContent(WelcomeChatActivity.this, "三方登录", "欢迎页面-" + provider + "-失败-" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Shows the error and lowers busy, so the user can retry restore or choose
                        // a type instead.
                        showSyncError();
                        busy = false;
                    }
                });
            }
        });
    }
   
    /**
     * Starts this screen from any Context.
     */
    public static void launch(Context context) {
        Intent splashIntent = new Intent(context, WelcomeChatActivity.class);
        context.startActivity(splashIntent);
    }

    /**
     * Downloads the account photo on a new thread and hands the result to saveAvatar; a null or
     * empty URL skips the download and stores an empty avatar together with the username.
     */
    private void loadAvatar(final String url, final String username) {
        new Thread(new Runnable() {
            InputStream is = null;

            @Override
            public void run() {
                try {
                    Bitmap avatar = null;
                    if (!TextUtils.isEmpty(url)) {
                        URL imageUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                        // Waits at most 10 s to connect and 30 s between reads.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(30000);
                        int respCode = conn.getResponseCode();
                        // Only HTTP 200 is decoded; any other status leaves avatar null, which
                        // saveAvatar stores as an empty string.
                        if (respCode == 200) {
                            is = conn.getInputStream();
                            avatar = BitmapFactory.decodeStream(is);
                        }
                        conn.disconnect();
                    }
                    // Runs on the download thread, so the database write in saveAvatar happens off
                    // the UI thread.
                    saveAvatar(avatar, username);
                    Log.e("firebase", "" + url);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                } finally {
                    // The stream is a field of the Runnable so this finally block can close it
                    // after both the success and the failure path.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Stores the avatar as Base64 text of a PNG together with the username for the current uid; a
     * null or recycled bitmap stores an empty string.
     */
    private void saveAvatar(Bitmap avatar, String username) {
        String result = "";
        if (avatar != null && !avatar.isRecycled()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect.
            avatar.compress(Bitmap.CompressFormat.PNG, 100, buffer);
            // Flag 0 is Base64.DEFAULT, which wraps the output into lines.
            result = Base64.encodeToString(buffer.toByteArray(), 0);
            try {
                buffer.close();
            } catch (Exception ignored) {
            }
        }
        ContentValues values = new ContentValues();
        values.put("avatar", result);
        values.put("username", username);
        DataAccess.updateUser(this, values, SettingsUtils.getUid(WelcomeChatActivity.this));
    }
}
