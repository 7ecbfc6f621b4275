/*
 * Lists the stored periods in a vertical RecyclerView and opens PeriodEditActivity from the edit
 * row. loadPeriods builds a flat list of maps for PeriodChartAdapter: one type 0 item first, then
 * one type 1 item per period carrying the period and its position, then one type 2 item last. The
 * list and a fresh adapter are rebuilt when the editor returns or the adapter reports a change, so
 * the screen follows PeriodSettings after every edit.
 */
package lanbevo.getpregnant.getbaby.flo.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.period.config.PeriodSettings;
import app.ui.adapter.PeriodChartAdapter;
import app.backup.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.PeriodEditActivity;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class PeriodChartActivity extends ToolbarActivity {

    private TextView editLabel;
    private RecyclerView recyclerView;

    @Override
    public void setScreenName() {
        screenName = "PeriodActivity";
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);

        View editLayout = findViewById(R.id.rl_edit);
        editLabel = findViewById(R.id.tv_edit);

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(PeriodChartActivity.this, screenName, "点击编辑经期");
                Intent intent = new Intent(PeriodChartActivity.this, PeriodEditActivity.class);
                // Request code 1 is one of the two codes onActivityResult checks to trigger a
                // reload.
                PeriodChartActivity.this.startActivityForResult(intent, 1);
            }
        });

        this.setTitle(getString(R.string.legend_period));
        loadPeriods();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for either request code whatever the result code is, so a cancelled edit also
        // rebuilds the list.
        if (requestCode == 1 || requestCode == 2) {
            loadPeriods();
        }
    }

    private void loadPeriods() {
        editLabel.setText(getString(R.string.edit_period));

        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        HashMap<String, Object> leftHeader = new HashMap<>();
        leftHeader.put("type", 0);
        items.add(leftHeader);

        long preYear = 0;
        for (int i = 0; i < PeriodSettings.getInstance().getAllPeriods(this).size(); i++) {
            PeriodCompat item = PeriodSettings.getInstance().getAllPeriods(this).get(i);

            long year = item.getDbStartYear();
            // Flags a period as locked when its start year differs from the previous one, so only
            // the first period of each year in list order is flagged; with start years Y, Y, Z the
            // flags are true, false, true. preYear starts at 0, so the first period is flagged
            // unless its year is 0.
            item.setLocked(preYear != year);

            HashMap<String, Object> map = new HashMap<>();
            map.put("type", 1);
            map.put("period", item);
            map.put("index", i);
            items.add(map);

            preYear = year;
        }

        HashMap<String, Object> rightHeader = new HashMap<>();
        rightHeader.put("type", 2);
        items.add(rightHeader);

        PeriodChartAdapter adapter = new PeriodChartAdapter(this, items);
        // The callback runs loadPeriods, which replaces this adapter, so each change yields a new
        // adapter with its own listener.
        adapter.setListener(new PeriodChartAdapter.PeriodChangeListener() {
            @Override
            public void onChanged() {
                loadPeriods();
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar, which looks up the views and loads the
        // periods at once.
        setContentView(R.layout.activity_report_period);

        setupToolbar();
    }
}
