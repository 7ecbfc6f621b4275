/*
 * Month-calendar editor for period days, backed by periodMap, a HashMap shared with
 * PeriodEditAdapter. setupToolbar binds the views, creates the adapter over the still-empty map,
 * and scrolls towards the requested day. A worker thread then fills the map in place and posts
 * message 102 so the adapter redraws. Saving also runs on a worker thread and posts 101, which
 * marks every entry visible and finishes with result -1. The static flags hasChanges and saving
 * drive the unsaved-changes prompt in goBack and block a second save while one is running.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.TypefaceCache;
import app.backup.DrawableUtils;
import app.backup.PeriodEditUtil;
import app.backup.SettingsUtils;
import app.calendar.adapter.PeriodEditAdapter;
import app.feedback.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;
import lanbevo.getpregnant.getbaby.flo.view.MyRecyclerView;

public class PeriodEditActivity extends ToolbarActivity {
    /**
     * Static, so shared by all instances and kept across activity instances. Set by
     * setupDoneButton, and cleared when a save starts.
     */
    public static boolean hasChanges = false;
    /**
     * True from the start of savePeriods until message 101 arrives. The done button ignores taps
     * while it is set.
     */
    public static boolean saving = false;
    private MyRecyclerView calendarLayout;
    private PeriodEditAdapter calendarAdapter;
    private boolean atToday = false;
    private RelativeLayout doneLayout;
    private TextView doneText;
    /**
     * The same instance is given to the adapter. It is cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing current data.
     */
    private HashMap<Long, NotificationSettings> periodMap = new HashMap<>();
    /**
     * Adapter position of today's row. It is used for the today menu action and the visibility
     * test in onCreateOptionsMenu.
     */
    private int todayPosition;
    /**
     * Built during field initialisation on the main thread, so messages posted from worker threads
     * are handled on the UI thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    PeriodEditActivity.saving = false;
                    // Each entry is looked up again by its own key and marked visible before the
                    // screen closes.
                    for (Map.Entry<Long, NotificationSettings> longNotificationSettingsEntry : PeriodEditActivity.this.periodMap.entrySet()) {
                        long date = longNotificationSettingsEntry.getKey();
                        PeriodEditActivity.this.periodMap.get(Long.valueOf(date)).setVisible(true);
                    }
                    PeriodEditActivity.this.setResult(-1);
                    PeriodEditActivity.this.finish();
                    return;
                case 102:
                    PeriodEditActivity.this.calendarAdapter.notifyDataSetChanged();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Seven column headers. They are bound in setupToolbar before setWeekLabels fills them.
     */
    private TextView[] weekLabels = new TextView[7];

    /**
     * Week start 0 puts Sunday first, 1 puts Monday first, and 6 puts Saturday first, so Friday
     * ends the row. Any other value leaves the layout's text.
     */
    private void setWeekLabels() {
        switch (SettingsUtils.getFirstDayOfWeek(this)) {
            case 0:
                this.weekLabels[0].setText(getString(R.string.sunday));
                this.weekLabels[1].setText(getString(R.string.monday));
                this.weekLabels[2].setText(getString(R.string.tuesday));
                this.weekLabels[3].setText(getString(R.string.wednesday));
                this.weekLabels[4].setText(getString(R.string.thursday));
                this.weekLabels[5].setText(getString(R.string.friday));
                this.weekLabels[6].setText(getString(R.string.saturday));
                return;
            case 1:
                this.weekLabels[0].setText(getString(R.string.monday));
                this.weekLabels[1].setText(getString(R.string.tuesday));
                this.weekLabels[2].setText(getString(R.string.wednesday));
                this.weekLabels[3].setText(getString(R.string.thursday));
                this.weekLabels[4].setText(getString(R.string.friday));
                this.weekLabels[5].setText(getString(R.string.saturday));
                this.weekLabels[6].setText(getString(R.string.sunday));
                return;
            case 6:
                this.weekLabels[0].setText(getString(R.string.saturday));
                this.weekLabels[1].setText(getString(R.string.sunday));
                this.weekLabels[2].setText(getString(R.string.monday));
                this.weekLabels[3].setText(getString(R.string.tuesday));
                this.weekLabels[4].setText(getString(R.string.wednesday));
                this.weekLabels[5].setText(getString(R.string.thursday));
                this.weekLabels[6].setText(getString(R.string.friday));
                return;
            default:
                return;
        }
    }

    private void savePeriods() {
        // Both flags are set before the thread starts, so a second done tap is ignored and goBack
        // won't prompt again during the save.
        saving = true;
        hasChanges = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PeriodEditUtil.savePeriods(PeriodEditActivity.this, PeriodEditActivity.this.periodMap);
                PeriodEditActivity.this.updateHandler.sendEmptyMessage(101);
            }
        }).start();
    }

    @Override
    public void setScreenName() {
        this.screenName = "PeriodEditActivity";
    }

    @Override
    public void goBack() {
        // With unsaved changes a dialog offers Save or Cancel. Otherwise the screen closes at once
        // with result -1.
        if (hasChanges) {
            ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setMessage(getString(R.string.save_changes));
            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This path does not finish here; message 101 closes the screen after the
                    // background save.
                    PeriodEditActivity.this.savePeriods();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel discards the edits but still returns result -1.
                    PeriodEditActivity.hasChanges = false;
                    PeriodEditActivity.this.setResult(-1);
                    PeriodEditActivity.this.finish();
                }
            });
            builder.create();
            builder.show();
            return;
        }
        setResult(-1);
        finish();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(getString(R.string.edit_period));
        findViewById(R.id.tip_layout).setVisibility(View.GONE);
        // The labels must be bound before setWeekLabels runs a few lines below.
        this.weekLabels[0] = findViewById(R.id.first_of_week);
        this.weekLabels[1] = findViewById(R.id.second_of_week);
        this.weekLabels[2] = findViewById(R.id.third_of_week);
        this.weekLabels[3] = findViewById(R.id.fourth_of_week);
        this.weekLabels[4] = findViewById(R.id.fifth_of_week);
        this.weekLabels[5] = findViewById(R.id.sixth_of_week);
        this.weekLabels[6] = findViewById(R.id.seventh_of_week);
        this.calendarLayout = findViewById(R.id.calendar_layout);
        this.calendarLayout.setSpeedScale(0.5d);
        this.doneLayout = findViewById(R.id.done_layout);
        this.doneText = findViewById(R.id.done);
        setWeekLabels();
        this.doneLayout.setBackgroundResource(R.color.theme_pink);
        this.doneText.setTypeface(TypefaceCache.getInstance().getRegularTypeface());
        this.doneText.setTextSize(2, 20.0f);
        this.doneText.setText(getString(R.string.period_edit_tip));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.calendarLayout.setLayoutManager(layoutManager);
        this.calendarLayout.setItemAnimator(null);
        // The adapter is created while periodMap is still empty. Rows fill in after message 102.
        this.calendarAdapter = new PeriodEditAdapter(this, false, this.periodMap);
        this.calendarLayout.setAdapter(this.calendarAdapter);
        long myToday = DateHelper.getTodayStartMillis();
        // Clamped to today: a missing extra or a later day opens on today, and an earlier day is
        // kept.
        final long editTime = Math.min(getIntent().getLongExtra("edit_time", myToday), myToday);
        this.todayPosition = this.calendarAdapter.monthIndexOf(myToday);
        // Scrolls to the top first, then to the edit day 200 ms later. That position is looked up
        // only when the delayed task runs.
        this.calendarLayout.scrollToPosition(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PeriodEditActivity.this.calendarLayout.scrollToPosition(PeriodEditActivity.this.calendarAdapter.monthIndexOf(editTime));
            }
        }, 200);
        // True only when the edit day is today. Any scroll-state change clears it.
        this.atToday = myToday == editTime;
        this.calendarLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Rebuilds the menu on every scroll, so the today icon follows the visible range.
                PeriodEditActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                PeriodEditActivity.this.atToday = false;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds the data off the UI thread; the shared map is refilled on the UI thread
                // and the adapter learns of the new contents only through message 102.
                final HashMap<Long, NotificationSettings> loaded = new HashMap<>(PeriodEditUtil.buildDayMap(PeriodEditActivity.this));
                PeriodEditActivity.this.updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PeriodEditActivity.this.periodMap.clear();
                        PeriodEditActivity.this.periodMap.putAll(loaded);
                        PeriodEditActivity.this.updateHandler.sendEmptyMessage(102);
                    }
                });
            }
        }).start();
    }

    /**
     * Long Snackbar with room for up to five lines at a 56 dp minimum height. Each display is
     * logged under this page's name.
     */
    public void showPregnancyTip() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarCoordinatorLayout), getString(R.string.edit_period_pregnancy_tip), Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMinHeight(ScreenUtils.dpToPx(this, 56.0f));
        textView.setMaxLines(5);
        textView.setGravity(16);
        snackbar.show();
        EventTracker.logSelectContent(this, this.screenName, "show-sanckbar");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_period_edit);
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Guards a menu built before setupToolbar has bound the list.
        if (this.calendarLayout != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.calendarLayout.getLayoutManager();
            if (!this.atToday) {
                // show the "today" action unless today's row sits strictly inside the visible range
                if (layoutManager.findFirstVisibleItemPosition() >= this.todayPosition || layoutManager.findLastVisibleItemPosition() <= this.todayPosition) {
                    // Example with todayPosition 10: visible rows 8 to 12 skip the tint, while
                    // rows 10 to 14 or 3 to 10 apply it.
                    DrawableUtils.setTodayMenuIcon(this, menu, DateHelper.getTodayStartMillis(), getResources().getColor(R.color.npc_white_purple));
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Jumps straight to today's row and sets atToday until the next scroll-state change.
        if (item.getItemId() == R.id.menu_today) {
            this.calendarLayout.scrollToPosition(this.todayPosition);
            this.atToday = true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the tip bar into a save button and marks the screen as changed, so goBack will prompt.
     */
    public void setupDoneButton() {
        this.doneLayout.setBackgroundResource(R.drawable.shape_bg_mine_header);
        this.doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the tap while a save is running, so no second save thread starts.
                if (!PeriodEditActivity.saving) {
                    PeriodEditActivity.this.savePeriods();
                }
            }
        });
        this.doneText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
        this.doneText.setTextSize(2, 18.0f);
        this.doneText.setText(getString(R.string.save).toUpperCase());
        hasChanges = true;
    }
}
