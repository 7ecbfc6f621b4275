/*
 * Debug screen for fetching tips for a chosen data period and toggling TipsManager's debug mode.
 * The period, 0 to 4, is restored from TipsPrefs into five radio buttons, updated as the user
 * picks another, and passed to TipsApi on a background thread. Only a successful fetch writes the
 * period back, so a failed fetch leaves the stored period unchanged.
 */
package com.pelronix.tips.tip;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import lanbevo.getpregnant.getbaby.flo.R;
import app.tips.ViewIds;
import tips.util.TipsPrefs;

public class DebugTipsActivity extends BaseActivity {
    private TextView statusText;
    private Button fetchButton;
    private RadioGroup periodGroup;
    private Switch debugSwitch;
    /**
     * Indexes rbt_1 to rbt_5 as 0 to 4; 1 is also the default when nothing is stored.
     */
    private int dataPeriod = 1;

    @Override
    public int getLayoutId() {
        return R.layout.tips_activity_debug;
    }

    @Override
    public void initViews() {
        fetchButton = findViewById(ViewIds.bt_get_tips);
        statusText = findViewById(ViewIds.tv_loading);
        debugSwitch = findViewById(ViewIds.sw_debug);
        periodGroup = findViewById(ViewIds.radioGroup);
    }

    @Override
    public void initContent() {

        dataPeriod = TipsPrefs.getInstance(this).getInt("pref_key_debug_tips_data_period", 1);
        // A stored value outside 0 to 4 leaves every button unchecked while dataPeriod keeps that
        // value.
        if(dataPeriod == 0) {
            ((RadioButton) findViewById(ViewIds.rbt_1)).setChecked(true);
        } else if(dataPeriod == 1) {
            ((RadioButton) findViewById(ViewIds.rbt_2)).setChecked(true);
        } else if(dataPeriod == 2) {
            ((RadioButton) findViewById(ViewIds.rbt_3)).setChecked(true);
        } else if(dataPeriod == 3) {
            ((RadioButton) findViewById(ViewIds.rbt_4)).setChecked(true);
        } else if(dataPeriod == 4) {
            ((RadioButton) findViewById(ViewIds.rbt_5)).setChecked(true);
        }

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchTips();
            }
        });

        debugSwitch.setChecked(TipsManager.getInstance().isDebug());
        // Debug mode changes as soon as the switch flips, unlike the period, which is saved only
        // after a successful fetch.
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TipsManager.getInstance().setDebug(DebugTipsActivity.this, b);
            }
        });

        periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A checked id outside the five buttons leaves dataPeriod as it was.
                if(i == ViewIds.rbt_1) {
                    dataPeriod = 0;
                } else if(i == ViewIds.rbt_2) {
                    dataPeriod = 1;
                } else if (i == ViewIds.rbt_3) {
                    dataPeriod = 2;
                } else if (i == ViewIds.rbt_4) {
                    dataPeriod = 3;
                } else if (i == ViewIds.rbt_5) {
                    dataPeriod = 4;
                }
            }
        });
    }

    @Override
    public String getPageTitle() {
        return "DebugTipsActivity";
    }

    @Override
    public void setupActionBar() {

    }

    private void fetchTips() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("正在获取中，请稍候...");
        // The request runs off the main thread; its callback is posted back with runOnUiThread
        // because it touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TipsApi.requestTipsByPeriod(DebugTipsActivity.this, new DataCallback() {
                    @Override
                    public void onResult(boolean success, String errorMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(success) {
                                    // Saves dataPeriod as it is when the result arrives, which can
                                    // differ from the period sent if the selection changed during
                                    // the fetch.
                                    TipsPrefs.getInstance(DebugTipsActivity.this).putInt("pref_key_debug_tips_data_period", dataPeriod);
                                    statusText.setText("获取数据成功");
                                } else {
                                    statusText.setText("获取数据失败，信息：\n" + errorMsg);
                                }
                            }
                        });
                    }
                }, dataPeriod);
            }
        }).start();
    }

    /**
     * Result of a fetch: a success flag, and an error message shown to the user when it failed.
     */
    public interface DataCallback {
        void onResult(boolean success, String errorMsg);
    }

}
