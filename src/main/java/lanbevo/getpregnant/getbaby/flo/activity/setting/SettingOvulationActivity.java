/*
 * Edits the ovulation length as a number of days from 1 to 99 and stores it only when the user
 * confirms on the way back. The picked value is held in memory and marks the screen as changed. On
 * back, the save dialog either saves it or leaves without writing anything. Values above 20 days
 * go through a three-choice warning first, which can substitute a default of 14, keep the value,
 * or send the user back to the picker.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.alarm.PeriodCache;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.SettingsUtils;
import app.dialog.PopupList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;

public class SettingOvulationActivity extends ToolbarActivity {
    /**
     * Read from settings in initValues and changed only by the picker and the warning dialog until
     * a save writes it back.
     */
    private int ovulationLength;

    /**
     * Set when a value is picked; goBack then asks whether to save instead of closing at once.
     */
    private boolean changed = false;

    private TextView ovulationLengthView;

    private void initValues() {
        ovulationLength = SettingsUtils.getOvulationLength(this);
    }

    /**
     * At most 20 is saved directly. From 21 the warning is shown, and its continue option only for
     * values up to 99: 25 offers all three choices, while 120 hides continue.
     */
    private void savePeriodLength() {
        if (ovulationLength > 20) {
            showLutealTooLongDialog(ovulationLength, ovulationLength <= 99);
        } else {
            saveFixedLength(ovulationLength);
            EventTracker.logSelectContent(this, screenName, "保存-固定值-总计");
            EventTracker.logSelectContent(this, screenName, "保存-固定值-" + ovulationLength);
        }
    }

    /**
     * Save goes through savePeriodLength; Cancel refreshes the cache and closes without storing
     * the picked value.
     */
    private void showSaveChangesDialog() {
        try {
            ThemedAlertDialog.ThemedBuilder alert = new ThemedAlertDialog.ThemedBuilder(SettingOvulationActivity.this);
            alert.setMessage(getString(R.string.save_changes));
            alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventTracker.logSelectContent(SettingOvulationActivity.this, screenName, "SaveChangesDialog-save");
                    savePeriodLength();
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventTracker.logSelectContent(SettingOvulationActivity.this, screenName, "SaveChangesDialog-cancel");
                    restoreInitialMode();
                    SettingOvulationActivity.this.finish();
                }
            });
            alert.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing is written before saving, so discarding only needs a cache refresh.
     */
    private void restoreInitialMode() {
        PeriodCache.getInstance().refreshCache(this, true);
    }

    @Override
    public void setScreenName() {
        screenName = "黄体期预测设置页面";
    }

    @Override
    public void goBack() {
        if (changed)
            showSaveChangesDialog();
        else {
            restoreInitialMode();
            finish();
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setTitle(getString(R.string.set_ovulation_length));
        RelativeLayout periodSet = findViewById(R.id.ovulation_set_layout);
        ovulationLengthView = findViewById(R.id.ovulation_length);

        ovulationLengthView.setText(LocalizedTimeText.getCountWithDayUnit(this, ovulationLength));
        periodSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item i reads i+1 days, so the current length preselects index ovulationLength-1;
                // 14 preselects index 13.
                String[] items = new String[99];
                for (int i = 0; i < 99; i++)
                    items[i] = LocalizedTimeText.getCountWithDayUnit(SettingOvulationActivity.this, i + 1);

                PopupList.show(SettingOvulationActivity.this, ovulationLengthView, items, ovulationLength - 1,
                        new PopupList.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                ovulationLength = position + 1;
                                ovulationLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingOvulationActivity.this, ovulationLength));
                                changed = true;
                            }
                        });
            }
        });
    }

    /**
     * initValues must run before setupToolbar, which displays ovulationLength.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ovulation);

        initValues();
        setupToolbar();
    }

    /**
     * Stores the length, refreshes the cache with true and closes the screen.
     */
    private void saveFixedLength(int periodLength) {
        SettingsUtils.setOvulationLength(this, periodLength);

        PeriodCache.getInstance().refreshCache(this, true);
        finish();
    }

    /**
     * Uses a three-button layout. The top button sets 14 and reruns savePeriodLength, which saves
     * directly because 14 is not above 20. The middle button saves the entered days. The bottom
     * button resets to 14 without saving and leaves the screen open.
     */
    private void showLutealTooLongDialog(final int days, boolean canBeShortened) {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(R.string.tip));

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_three_bt_layout, null);
            final TextView content = view.findViewById(R.id.content);
            final Button top = view.findViewById(R.id.top);
            final Button mid = view.findViewById(R.id.mid);
            final Button buttom = view.findViewById(R.id.buttom);
            dialog.setView(view);

            content.setText(getString(R.string.luteal_too_long_tip));
            top.setText(getString(LocalizedTimeText.choosePluralFormPtIt(this, 14,
                    R.string.use_default_days_1, R.string.use_default_days, R.string.use_default_days_2),
                    14));
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ovulationLength = 14;
                    ovulationLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingOvulationActivity.this, ovulationLength));
                    savePeriodLength();
                    dialog.dismiss();
                }
            });

            mid.setText(getString(LocalizedTimeText.choosePluralFormPtIt(this, days,
                    R.string.continue_with_set_days_1, R.string.continue_with_set_days, R.string.continue_with_set_days_2), days));
            mid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveFixedLength(days);
                    dialog.dismiss();
                }
            });
            // canBeShortened is false above 99 days, and then only the default and re-enter
            // options remain.
            if (canBeShortened) {
                mid.setVisibility(View.VISIBLE);
            } else {
                mid.setVisibility(View.GONE);
            }
            buttom.setText(getString(R.string.re_enter));
            buttom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ovulationLength = 14;
                    ovulationLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingOvulationActivity.this, ovulationLength));
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
