/*
 * Lets the user set the period length either as a fixed number of days or as an average computed
 * under one of several averaging modes, all selected through a single stored cycle mode where 4
 * means fixed. The mode pickers write the cycle mode to settings as soon as a choice is made. The
 * mode read at start is kept, so leaving without saving can write it back. A fixed length is
 * written only when saving. It is first checked against a capped maximum and needs confirmation at
 * 10 days or more, then stored and copied into the first period record. setupToolbar is rerun
 * after each mode change to redraw the views and rebind their listeners.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alarm.PeriodCache;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.dialog.PopupList;
import app.period.config.PeriodSettings;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class SettingMensesActivity extends ToolbarActivity {
    //用户设置
    private int periodLength;
    /**
     * Cycle mode captured in initValues; restoreInitialMode writes it back when changes are
     * discarded, undoing modes the pickers already stored.
     */
    private int initialCycleMode = 1;
    /**
     * Size of the fixed-length picker and the limit checked on save: the predicted cycle length
     * capped at 15, so a prediction of 28 gives 15 and one of 12 gives 12.
     */
    private int maxPeriodLength;
    /**
     * Index into cycle_dialog_values of the average mode preselected in the popup; it is rewritten
     * from the stored mode each time the popup opens.
     */
    private int averageType = 3;
    /**
     * Set by every picker or switch change; goBack reads it to choose between asking to save and
     * leaving directly.
     */
    private boolean modified = false;

    private TextView periodLengthView;
    private ImageView cycleSwitchImage;
    private TextView averageTypeView;

    /**
     * Runs only from the save-changes dialog. In an average mode the mode popup has already stored
     * the choice, so only the events are logged and the screen closes; fixed mode validates the
     * length first.
     */
    private void savePeriodLength() {
        int cycleMode = SettingsUtils.getCycleMode(this);
        // Cycle mode 4 is the fixed-length mode.
        if (cycleMode == 4) {
            // A length above the cap is never saved: the error dialog resets the value to 4 and
            // the activity stays open.
            if (periodLength > maxPeriodLength) {
                showCycleLengthWrongDialog();
            } else if (periodLength >= 10) {
                showLongMensesTipDialog(periodLength);
            } else {
                // saveFixedLength also closes the activity, so the two logging calls below run
                // while it is finishing.
                saveFixedLength(periodLength);
                EventTracker.logSelectContent(this, screenName, "保存-固定值-总计");
                EventTracker.logSelectContent(this, screenName, "保存-固定值-" + periodLength);
            }
        } else {
            EventTracker.logSelectContent(this, screenName, "保存-平均值-总计");
            EventTracker.logSelectContent(this, screenName, "保存-平均值-" + cycleMode);
            finish();
        }
    }

    /**
     * Shown by goBack when something changed. Save goes through savePeriodLength, and Cancel
     * discards the changes and closes.
     */
    private void showSaveChangesDialog() {
        try {
            ThemedAlertDialog.ThemedBuilder alert = new ThemedAlertDialog.ThemedBuilder(SettingMensesActivity.this);
            alert.setMessage(getString(R.string.save_changes));
            alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventTracker.logSelectContent(SettingMensesActivity.this, screenName, "SaveChangesDialog-save");
                    savePeriodLength();
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventTracker.logSelectContent(SettingMensesActivity.this, screenName, "SaveChangesDialog-cancel");
                    // Needed because the pickers store the cycle mode at once; without this a
                    // discarded mode change would stay in settings.
                    restoreInitialMode();
                    SettingMensesActivity.this.finish();
                }
            });
            alert.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the average-mode popup with the current mode preselected. On a choice it stores the
     * mapped cycle mode, shows the recomputed average length and updates the first period record.
     */
    private void showAverageTypeDialog() {
        int cycleMode = SettingsUtils.getCycleMode(this);
        // Cycle modes 0, 3, 2, 1 correspond to the popup items 0, 1, 2, 3.
        switch (cycleMode) {
            case 0:
                averageType = 0;
                break;
            case 3:
                averageType = 1;
                break;
            case 2:
                averageType = 2;
                break;
            case 1:
                averageType = 3;
                break;
        }
        PopupList.show(SettingMensesActivity.this, averageTypeView, getResources().getStringArray(R.array.cycle_dialog_values),
                averageType, new PopupList.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // The switch below reverses the mapping above, turning popup item 1 back
                        // into stored mode 3, for example.
                        averageType = position;
                        switch (averageType) {
                            case 0:
                                SettingsUtils.setCycleMode(SettingMensesActivity.this, 0);
                                break;
                            case 1:
                                SettingsUtils.setCycleMode(SettingMensesActivity.this, 3);
                                break;
                            case 2:
                                SettingsUtils.setCycleMode(SettingMensesActivity.this, 2);
                                break;
                            case 3:
                                SettingsUtils.setCycleMode(SettingMensesActivity.this, 1);
                                break;
                        }
                        // Recomputed after setCycleMode has stored the new mode.
                        periodLength = PeriodCalculator.getAveragePeriodLength(SettingMensesActivity.this);
                        periodLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingMensesActivity.this, periodLength));
                        if (averageType == 0) {
                            EventTracker.logSelectContent(SettingMensesActivity.this, screenName, "调整平均值-1个月");
                        } else if (averageType == 3) {
                            EventTracker.logSelectContent(SettingMensesActivity.this, screenName, "调整平均值-智能");
                        } else if (averageType == 2) {
                            EventTracker.logSelectContent(SettingMensesActivity.this, screenName, "调整平均值-6个月");
                        } else if (averageType == 1) {
                            EventTracker.logSelectContent(SettingMensesActivity.this, screenName, "调整平均值-3个月");
                        }

                        cycleSwitchImage.setImageResource(R.drawable.icon_switch_on);
                        // Only when at least one period exists and the first one is not a
                        // pregnancy. A negative period value there is replaced by minus the new
                        // average, so -5 with an average of 6 becomes -6, and the record is then
                        // saved.
                        if (PeriodSettings.getInstance().getAllPeriods(SettingMensesActivity.this).size() > 0
                                && !PeriodSettings.getInstance().getAllPeriods(SettingMensesActivity.this).get(0).isPregnancy()) {
                            periodLength = PeriodCalculator.getAveragePeriodLength(SettingMensesActivity.this);
                            periodLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingMensesActivity.this, periodLength));
                            if (PeriodSettings.getInstance().getAllPeriods(SettingMensesActivity.this).get(0).getPeriod() < 0) {
                                PeriodSettings.getInstance().getAllPeriods(SettingMensesActivity.this).get(0).setPeriod(-periodLength);
                            }
                            PeriodCalculator.saveRecord(SettingMensesActivity.this, PeriodSettings.getInstance().getAllPeriods(SettingMensesActivity.this).get(0));
                        }
                        // Redraws the switch, labels and visibility for the new mode and rebinds
                        // the click listeners.
                        setupToolbar();
                        modified = true;
                    }
                });
    }

    /**
     * Both OK and dismissing the dialog reset periodLength to 4 and refresh its label, so the
     * picker reopens at 4 days. Nothing is saved.
     */
    private void showCycleLengthWrongDialog() {
        try {
            ThemedAlertDialog.ThemedBuilder alert = new ThemedAlertDialog.ThemedBuilder(SettingMensesActivity.this);
            alert.setMessage(getString(R.string.cycle_length_wrong));
            alert.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    periodLength = 4;
                    periodLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingMensesActivity.this, periodLength));
                }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    periodLength = 4;
                    periodLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingMensesActivity.this, periodLength));
                }
            });
            alert.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes back the mode read at start, then calls refreshCache with true so cached period data
     * reflects the restored mode.
     */
    private void restoreInitialMode() {
        SettingsUtils.setCycleMode(SettingMensesActivity.this, initialCycleMode);
        PeriodCache.getInstance().refreshCache(this, true);
    }

    /**
     * initValues must run before setupToolbar, which shows periodLength and sizes the picker from
     * maxPeriodLength.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_menses);

        initValues();
        setupToolbar();
    }

    private void initValues() {
        periodLength = PeriodCalculator.getAveragePeriodLength(this);
        initialCycleMode = SettingsUtils.getCycleMode(this);
        // A new, empty PeriodCompat is passed as the record to predict from; the cap is applied on
        // the next line.
        maxPeriodLength = PeriodCalculator.predictCycleLength(this, new PeriodCompat());
        maxPeriodLength = Math.min(maxPeriodLength, 15);
    }


    @Override
    public void setScreenName() {
        screenName = "流血日设置页面";
    }

    /**
     * If nothing changed, the stored mode is still restored before closing.
     */
    @Override
    public void goBack() {
        if (modified)
            showSaveChangesDialog();
        else {
            restoreInitialMode();
            finish();
        }
    }

    /**
     * Called from onCreate and again after each mode change. Every call looks up the views again,
     * redraws them from the stored cycle mode and replaces the click listeners.
     */
    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setTitle(getString(R.string.period_length));
        RelativeLayout perodSet = findViewById(R.id.period_set_layout);
        periodLengthView = findViewById(R.id.period_length);
        RelativeLayout cycleLayout = findViewById(R.id.cycle_layout);
        cycleSwitchImage = findViewById(R.id.sc_cycle);
        averageTypeView = findViewById(R.id.average_type);
        LinearLayout averageInfoLayout = findViewById(R.id.average_info_layout);
        TextView setAverageTip = findViewById(R.id.set_average_tip);

        setAverageTip.setText(R.string.set_average_cycle_help);
        periodLengthView.setText(LocalizedTimeText.getCountWithDayUnit(this, periodLength));
        int cycleMode = SettingsUtils.getCycleMode(this);
        // In any average mode the switch shows on, the average is recomputed, and the average-type
        // label is shown using the same mode-to-item mapping as the popup, so mode 2 shows item 2.
        if (cycleMode != 4) {
            cycleSwitchImage.setImageResource(R.drawable.icon_switch_on);
            periodLength = PeriodCalculator.getAveragePeriodLength(this);
            periodLengthView.setText(LocalizedTimeText.getCountWithDayUnit(this, periodLength));
            averageTypeView.setVisibility(View.VISIBLE);
            switch (cycleMode) {
                case 0:
                    averageTypeView.setText(getResources().getStringArray(R.array.cycle_dialog_values)[0]);
                    break;
                case 3:
                    averageTypeView.setText(getResources().getStringArray(R.array.cycle_dialog_values)[1]);
                    break;
                case 2:
                    averageTypeView.setText(getResources().getStringArray(R.array.cycle_dialog_values)[2]);
                    break;
                case 1:
                    averageTypeView.setText(getResources().getStringArray(R.array.cycle_dialog_values)[3]);
                    break;
            }
        } else {
            // In fixed mode the label keeps the periodLength already in memory, and the average
            // type is hidden.
            cycleSwitchImage.setImageResource(R.drawable.icon_switch_off);
            averageTypeView.setVisibility(View.GONE);
        }

        perodSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item i reads i+1 days, so the preselected index is periodLength-1; a length of 5
                // preselects index 4.
                String[] items = new String[maxPeriodLength];
                for (int i = 0; i < maxPeriodLength; i++)
                    items[i] = LocalizedTimeText.getCountWithDayUnit(SettingMensesActivity.this, i + 1);

                PopupList.show(SettingMensesActivity.this, periodLengthView, items, periodLength - 1,
                        new PopupList.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                periodLength = position + 1;
                                periodLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingMensesActivity.this, periodLength));
                                // Picking any length switches to fixed mode 4 straight away,
                                // hiding the average-type label and turning the switch off.
                                if (SettingsUtils.getCycleMode(SettingMensesActivity.this) != 4) {
                                    cycleSwitchImage.setImageResource(R.drawable.icon_switch_off);
                                    averageTypeView.setVisibility(View.GONE);
                                    SettingsUtils.setCycleMode(SettingMensesActivity.this, 4);
                                }

                                modified = true;
                            }
                        });
            }
        });
        cycleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In an average mode, tapping stores fixed mode 4 and redraws. In fixed mode it
                // opens the average popup instead, and the mode changes only once an item is
                // picked there.
                if (SettingsUtils.getCycleMode(SettingMensesActivity.this) != 4) {
                    // Change to fixed cycle mode.
                    cycleSwitchImage.setImageResource(R.drawable.icon_switch_off);
                    SettingsUtils.setCycleMode(SettingMensesActivity.this, 4);
                    setupToolbar();

                    modified = true;
                } else {
                    showAverageTypeDialog();
                }
            }
        });

        averageInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAverageTypeDialog();
            }
        });
    }

    /**
     * The message uses the plural form for days, with the number underlined. Continue stores the
     * length and closes the screen; Change resets the value to 4 and keeps the screen open.
     */
    private void showLongMensesTipDialog(final int days) {
        try {
            ThemedAlertDialog.ThemedBuilder alert = new ThemedAlertDialog.ThemedBuilder(SettingMensesActivity.this);
            String messageRes = getString(LocalizedTimeText.choosePluralFormPtIt(this, days, R.string.menses_long_tip_1,
                    R.string.menses_long_tip, R.string.menses_long_tip_2),
                    "<u>" + days + "</u>");
            // Plain newlines are turned into <br> because Html.fromHtml does not keep them as line
            // breaks.
            alert.setMessage(Html.fromHtml(messageRes.replace("\n", "<br>")));
            alert.setNegativeButton(getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveFixedLength(days);
                }
            });

            alert.setPositiveButton(getString(R.string.change), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    periodLength = 4;
                    periodLengthView.setText(LocalizedTimeText.getCountWithDayUnit(SettingMensesActivity.this, periodLength));
                }
            });
            alert.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The parameter hides the field of the same name; only the argument is stored.
     */
    private void saveFixedLength(int periodLength) {
        SettingsUtils.setPeriodLength(this, periodLength);

        // Only when a first period exists with a negative value: it becomes minus the saved
        // length, so saving 7 turns -5 into -7, and the record is saved.
        if (PeriodSettings.getInstance().getAllPeriods(this).size() > 0
                && PeriodSettings.getInstance().getAllPeriods(this).get(0).getPeriod() < 0) {
            PeriodSettings.getInstance().getAllPeriods(this).get(0).setPeriod(-periodLength);
            PeriodCalculator.saveRecord(this, PeriodSettings.getInstance().getAllPeriods(this).get(0));
        }

        // The cache refresh runs after the record update so it sees the new length; the activity
        // then closes.
        PeriodCache.getInstance().refreshCache(this, true);
        finish();
    }
}
