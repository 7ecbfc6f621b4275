/*
 * Edits the cycle length and how it is averaged. The stored average type 4 means a fixed length,
 * and 0 to 3 pick an averaging option. onCreate loads the saved values into fields, then
 * setupToolbar binds the views, shows the current state and attaches the handlers. Most handlers
 * write the average type or the auto-average flag to SettingsUtils at once, sometimes update the
 * first period record, then redraw through setupToolbar. On back, hasChanges decides between a
 * save prompt and applySettings, which writes back the loaded type and flag. In fixed mode, saving
 * stores the length directly only between 21 and 36 days; any other length first shows a warning.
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

import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.period.config.PeriodSettings;
import app.dialog.PopupList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class SettingCycleActivity extends ToolbarActivity {

    /**
     * Average type read at load. applySettings writes it back to undo changes the handlers have
     * already saved.
     */
    private int savedAverageType = 1;

    /**
     * Length in days shown on screen. In averaging modes it is replaced by a prediction, and in
     * fixed mode it is the value commitCycleLength stores.
     */
    private int cycleLength;
    /**
     * Auto-average flag read at load, written back by applySettings.
     */
    private boolean autoAverage = true;

    /**
     * Set by every handler that changes a setting. goBack uses it to choose between the save
     * prompt and a silent revert.
     */
    private boolean hasChanges = false;

    private TextView cycleLengthText;
    private ImageView cycleSwitch;
    private ImageView periodCheckbox;
    private TextView averageTypeText;
    /**
     * Position in the cycle_dialog_values array. The array orders the options differently from the
     * stored codes, so showAverageTypeDialog maps between them.
     */
    private int averageTypeIndex = 3;

    @Override
    public void setScreenName() {
        screenName = "周期设置页面";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_cycle);
        // loadSettings must run before setupToolbar, which shows cycleLength and reads the stored
        // type.
        loadSettings();
        setupToolbar();
    }

    private void saveSettings() {

        // The type is read back from SettingsUtils rather than a field, because the handlers store
        // it as soon as it changes.
        int setAverage = SettingsUtils.getAverageType(this);
        if (setAverage == 4) {
            // Fixed lengths from 21 to 36 are committed directly. For example, 35 is saved, while
            // 20 or 40 opens showShortCycleTip.
            if (cycleLength > 20 && cycleLength < 37) {
                commitCycleLength();
                EventTracker.logSelectContent(this, screenName, "保存-固定值-总计");
                EventTracker.logSelectContent(this, screenName, "保存-固定值-" + cycleLength);
            } else {
                showShortCycleTip(cycleLength);
            }
        } else {
            // In averaging modes the type is already stored, so saving only logs it and closes.
            EventTracker.logSelectContent(this, screenName, "保存-平均值-总计");
            EventTracker.logSelectContent(this, screenName, "保存-平均值-" + setAverage);
            finish();
        }
    }

    private void showSaveChangesDialog() {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);
            builder.setMessage(getString(R.string.save_changes));
            builder.setPositiveButton(getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventTracker.logSelectContent(SettingCycleActivity.this, screenName, "SaveChangesDialog-save");
                            saveSettings();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventTracker.logSelectContent(SettingCycleActivity.this, screenName, "SaveChangesDialog-cancel");
                            // Cancel writes back the loaded type and flag. A length chosen in
                            // fixed mode was never stored, since only commitCycleLength writes it.
                            applySettings();
                            finish();
                        }
                    });
            builder.create();
            builder.show();
        } catch (Exception e) {
            // A dialog failure is only printed, and the screen stays open.
            e.printStackTrace();
        }
    }

    private void showAverageTypeDialog() {

        int setAverage = SettingsUtils.getAverageType(this);
        // Maps the stored code to a list position: 0→0, 1→3, 2→2, 3→1. For type 4 the previous
        // index is kept, and it starts at 3.
        switch (setAverage) {
            case 0:
                averageTypeIndex = 0;
                break;
            case 1:
                averageTypeIndex = 3;
                break;
            case 2:
                averageTypeIndex = 2;
                break;
            case 3:
                averageTypeIndex = 1;
                break;
        }

        PopupList.show(this, averageTypeText, getResources().getStringArray(R.array.cycle_dialog_values), averageTypeIndex, new PopupList.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {

                averageTypeIndex = position;

                // The reverse mapping back to a stored code; for example, picking position 1
                // stores type 3.
                switch (averageTypeIndex) {
                    case 0:
                        SettingsUtils.setAverageType(SettingCycleActivity.this, 0);
                        break;
                    case 1:
                        SettingsUtils.setAverageType(SettingCycleActivity.this, 3);
                        break;
                    case 2:
                        SettingsUtils.setAverageType(SettingCycleActivity.this, 2);
                        break;
                    case 3:
                        SettingsUtils.setAverageType(SettingCycleActivity.this, 1);

                        break;
                }

                // The length is predicted with an empty PeriodCompat under the newly stored type.
                // The result is shown here and also written to the first period below.
                cycleLength = PeriodCalculator.predictCycleLength(SettingCycleActivity.this, new PeriodCompat());
                cycleLengthText.setText(LocalizedTimeText.getCountWithDayUnit(SettingCycleActivity.this, cycleLength));
                if (averageTypeIndex == 0) {
                    EventTracker.logSelectContent(SettingCycleActivity.this, screenName, "调整平均值-1个月");
                } else if (averageTypeIndex == 3) {
                    EventTracker.logSelectContent(SettingCycleActivity.this, screenName, "调整平均值-智能");
                } else if (averageTypeIndex == 2) {
                    EventTracker.logSelectContent(SettingCycleActivity.this, screenName, "调整平均值-6个月");
                } else if (averageTypeIndex == 1) {
                    EventTracker.logSelectContent(SettingCycleActivity.this, screenName, "调整平均值-3个月");
                }

                cycleSwitch.setImageResource(R.drawable.icon_switch_on);


                // Only a first period that is not a pregnancy gets the new cycle. An empty list or
                // a pregnancy entry is left alone.
                if ((PeriodSettings.getInstance().getAllPeriods(SettingCycleActivity.this).size()) > 0 &&  !PeriodSettings.getInstance().getAllPeriods(SettingCycleActivity.this).get(0).isPregnancy()) {

                    PeriodSettings.getInstance().getAllPeriods(SettingCycleActivity.this).get(0).setCycle(cycleLength);
                    PeriodCalculator.saveRecord(SettingCycleActivity.this, PeriodSettings.getInstance().getAllPeriods(SettingCycleActivity.this).get(0));
                }

                // Rebinds the views so the switch, the label and the length show the new type.
                setupToolbar();
                hasChanges = true;
            }
        });
    }

    /**
     * Writes back the loaded type and flag, then recomputes the first period's cycle from them.
     * This undoes what the handlers had already saved.
     */
    private void applySettings() {

        SettingsUtils.setAverageType(SettingCycleActivity.this, savedAverageType);

        if (autoAverage) {
            SettingsUtils.setAutoAverage(SettingCycleActivity.this, 1);
        } else {
            SettingsUtils.setAutoAverage(SettingCycleActivity.this, 0);
        }

        if ((PeriodSettings.getInstance().getAllPeriods(this).size()) > 0 && !PeriodSettings.getInstance().getAllPeriods(this).get(0).isPregnancy()) {
            // This local cycleLength hides the field, so the length on screen is not changed. The
            // prediction also uses the period itself, not an empty PeriodCompat.
            int cycleLength = PeriodCalculator.predictCycleLength(this, PeriodSettings.getInstance().getAllPeriods(this).get(0));
            PeriodSettings.getInstance().getAllPeriods(this).get(0).setCycle(cycleLength);
            PeriodCalculator.saveRecord(this, PeriodSettings.getInstance().getAllPeriods(this).get(0));
        }

    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        setTitle(getString(R.string.cycle_length));
        RelativeLayout cyclelengthLayout = findViewById(R.id.cycle_set_layout);
        cycleLengthText = findViewById(R.id.cycle_length);
        cycleSwitch = findViewById(R.id.sc_cycle);
        periodCheckbox = findViewById(R.id.checkbox_period);

        RelativeLayout layout = findViewById(R.id.cycle_layout);
        RelativeLayout layoutCheckPeriod = findViewById(R.id.period_layout);
        averageTypeText = findViewById(R.id.average_type);
        LinearLayout layoutAverageInfo = findViewById(R.id.average_info_layout);


        TextView setAverageTips = findViewById(R.id.set_average_tip);
        setAverageTips.setText(R.string.set_average_cycle_help);

        // Shows the loaded length first. Averaging modes replace it just below with a predicted
        // length.
        cycleLengthText.setText(LocalizedTimeText.getCountWithDayUnit(this, cycleLength));


        int averageType = SettingsUtils.getAverageType(this);
        if (averageType != 4) {

            cycleSwitch.setImageResource(R.drawable.icon_switch_on);

            cycleLength = PeriodCalculator.predictCycleLength(SettingCycleActivity.this, new PeriodCompat());

            cycleLengthText.setText(LocalizedTimeText.getCountWithDayUnit(SettingCycleActivity.this, cycleLength));

            averageTypeText.setVisibility(View.VISIBLE);


            // Uses the same code-to-position mapping as showAverageTypeDialog; for example, type 1
            // shows array entry 3.
            switch (averageType) {
                case 0:
                    averageTypeText.setText(getResources().getStringArray(R.array.cycle_dialog_values)[0]);
                    break;

                case 1:
                    averageTypeText.setText(getResources().getStringArray(R.array.cycle_dialog_values)[3]);
                    break;
                case 2:
                    averageTypeText.setText(getResources().getStringArray(R.array.cycle_dialog_values)[2]);
                    break;
                case 3:
                    averageTypeText.setText(getResources().getStringArray(R.array.cycle_dialog_values)[1]);
                    break;
            }
        } else {
            cycleSwitch.setImageResource(R.drawable.icon_switch_off);
            averageTypeText.setVisibility(View.GONE);
        }
        if (SettingsUtils.isAutoAverage(this)) {
            periodCheckbox.setImageResource(R.drawable.icon_switch_on);
        } else {
            periodCheckbox.setImageResource(R.drawable.icon_switch_off);
        }

        cyclelengthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // offers cycle lengths from 16 to 99 days
                String[] cycleOptions = new String[84];
                for (int i = 0; i < 84; i++) {
                    cycleOptions[i] = LocalizedTimeText.getCountWithDayUnit(SettingCycleActivity.this, i + 16);
                }

                // Preselects position cycleLength − 16, so 28 days gives position 12. The chosen
                // position maps back by adding 16.
                PopupList.show(SettingCycleActivity.this, cycleLengthText, cycleOptions, cycleLength - 16, new PopupList.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int item) {
                        cycleLength = item + 16;
                        cycleLengthText.setText(LocalizedTimeText.getCountWithDayUnit(SettingCycleActivity.this, cycleLength));

                        int average = SettingsUtils.getAverageType(SettingCycleActivity.this);
                        // Choosing a length switches to fixed mode (type 4) and hides the average
                        // label. The length itself is stored only when saving.
                        if (average != 4) {
                            cycleSwitch.setImageResource(R.drawable.icon_switch_off);
                            averageTypeText.setVisibility(View.GONE);
                            SettingsUtils.setAverageType(SettingCycleActivity.this, 4);
                        }
                        hasChanges = true;
                    }
                });
            }
        });


        layoutCheckPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The auto-average flag is stored as soon as it is toggled, not on save.
                if (SettingsUtils.isAutoAverage(SettingCycleActivity.this)) {
                    periodCheckbox.setImageResource(R.drawable.icon_switch_off);
                    SettingsUtils.setAutoAverage(SettingCycleActivity.this, 0);

                } else {
                    periodCheckbox.setImageResource(R.drawable.icon_switch_on);
                    SettingsUtils.setAutoAverage(SettingCycleActivity.this, 1);
                }

                // The first period is recomputed only when it exists and is not a pregnancy, and
                // only then does setupToolbar redraw the screen.
                if ((PeriodSettings.getInstance().getAllPeriods(SettingCycleActivity.this).size()) > 0 && !PeriodSettings.getInstance().getAllPeriods(SettingCycleActivity.this).get(0).isPregnancy()) {
                    int cycleLength = PeriodCalculator.predictCycleLength(SettingCycleActivity.this, new PeriodCompat());
                    PeriodSettings.getInstance().getAllPeriods(SettingCycleActivity.this).get(0).setCycle(cycleLength);
                    PeriodCalculator.saveRecord(SettingCycleActivity.this, PeriodSettings.getInstance().getAllPeriods(SettingCycleActivity.this).get(0));
                    setupToolbar();
                }
                hasChanges = true;

            }
        });


        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int average = SettingsUtils.getAverageType(SettingCycleActivity.this);
                // When averaging is on, this tap stores type 4 and shows the length predicted
                // under it. When the type is already fixed, the tap opens the averaging picker
                // instead.
                if (average != 4) {
                    cycleSwitch.setImageResource(R.drawable.icon_switch_off);
                    SettingsUtils.setAverageType(SettingCycleActivity.this, 4);

                    cycleLength = PeriodCalculator.predictCycleLength(SettingCycleActivity.this, new PeriodCompat());
                    cycleLengthText.setText(LocalizedTimeText.getCountWithDayUnit(SettingCycleActivity.this, cycleLength));
                    setupToolbar();
                    hasChanges = true;
                } else {
                    showAverageTypeDialog();
                }
            }
        });


        layoutAverageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAverageTypeDialog();
            }
        });


    }

    @Override
    public void goBack() {
        // Without changes, applySettings still runs, writing back the loaded values and
        // recomputing the first period before closing.
        if (hasChanges) {
            showSaveChangesDialog();
        } else {
            applySettings();
            finish();
        }
    }

    private void loadSettings() {
        // 28 is passed here, the same length the Change button resets to.
        cycleLength = SettingsUtils.getCycleLength(this, 28);
        savedAverageType = SettingsUtils.getAverageType(this);
        autoAverage = SettingsUtils.isAutoAverage(this);
    }

    /**
     * Stores the fixed length, recomputes the first period that is not a pregnancy, then closes.
     * The save path and the warning's Continue button both end here.
     */
    private void commitCycleLength() {
        SettingsUtils.setCycleLength(this, cycleLength);

        if ((PeriodSettings.getInstance().getAllPeriods(this).size()) > 0 && !PeriodSettings.getInstance().getAllPeriods(this).get(0).isPregnancy()) {
            int cycleLength = PeriodCalculator.predictCycleLength(this, PeriodSettings.getInstance().getAllPeriods(this).get(0));
            PeriodSettings.getInstance().getAllPeriods(this).get(0).setCycle(cycleLength);
            PeriodCalculator.saveRecord(this, PeriodSettings.getInstance().getAllPeriods(this).get(0));
        }

        finish();
    }

    private void showShortCycleTip(final int length) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);
            // The plural form is chosen by the length. The number is underlined, and newlines
            // become <br> because the message is read as HTML.
            String message = getString(LocalizedTimeText.choosePluralFormPtIt(this, length, R.string.cycle_short_tip_1,
                    R.string.cycle_short_tip, R.string.cycle_short_tip_2), "<u>" + length + "</u>").replace("\n", "<br>");
            builder.setMessage(Html.fromHtml(message));
            builder.setNegativeButton(getString(R.string.continue_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue keeps the length outside the 21 to 36 range and commits it
                            // anyway.
                            commitCycleLength();
                        }
                    });
            builder.setPositiveButton(getString(R.string.change),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Change resets the shown length to 28 without saving, and the screen
                            // stays open for another try.
                            cycleLength = 28;
                            cycleLengthText.setText(LocalizedTimeText.getCountWithDayUnit(SettingCycleActivity.this, cycleLength));
                        }
                    });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
