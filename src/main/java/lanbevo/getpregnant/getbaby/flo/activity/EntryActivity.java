/*
 * Shows one calendar day's entries in a vertical list and keeps that list in step with edits made
 * on other screens. onCreate resolves the day and its Cell, builds the list, then calls
 * setupToolbar, which picks the entry rows from whether the day is after today and hands them to
 * EntryAdapter. onActivityResult reloads or patches the Cell when child screens return, then
 * refreshes the adapter. goBack writes the note only if its text changed, then finishes with
 * result -1.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import app.ui.adapter.EntryAdapter;
import app.backup.CalendarCellBuilder;
import app.backup.PeriodCalculator;
import app.backup.DateHelper;
import app.backup.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.report.TempChartActivity;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.view.MyRecyclerView;

public class EntryActivity extends ToolbarActivity {
    private EntryAdapter adapter;
    /**
     * Cell for the shown day. It is rebuilt or patched whenever a child screen may have changed
     * it, and passed to the adapter again each time.
     */
    private Cell cell;
    /**
     * Start-of-day millis of the shown day. A temperature result (request 8) can move it to
     * another day.
     */
    private long date;
    private MyRecyclerView recyclerView;
    private long today;

    /**
     * Must run before setupToolbar, which sets the adapter on this view. Removing the item
     * animator makes notifyDataSetChanged redraw without animations.
     */
    private void setupRecyclerView() {
        this.recyclerView = findViewById(R.id.recycle_view_layout);
        this.recyclerView.setSpeedScale(1.5d);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(null);
    }

    private void loadCell() {
        this.today = DateHelper.getTodayStartMillis();
        // Without a "date" extra the screen opens on today.
        this.date = getIntent().getLongExtra("date", this.today);
        this.cell = CalendarCellBuilder.getCell(this, this.date);
    }

    @Override
    public void setScreenName() {
        this.screenName = "EntryActivity";
    }

    @Override
    public void goBack() {
        // Compares the adapter's text with the stored note, so backing out without edits writes
        // nothing. Requires setupToolbar to have created the adapter.
        String text = this.adapter.getNoteText();
        if (!text.equals(this.cell.getNote().getNote())) {
            this.cell.getNote().setNote(text);
            PeriodCalculator.saveNote(this, this.cell.getNote());
        }
        EditText noteInput = findViewById(R.id.edit_text);
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
        setResult(-1);
        finish();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(DateHelper.formatShortDate(this, this.date, this.locale));
        // Each map is one row, keyed "root" and "type". For today with no records and not future,
        // the rows are 7, 5, 3, 2, 6, 98/81, 82. For a later date only the root-2 row remains.
        final ArrayList<HashMap<String, Integer>> entryList = new ArrayList<>();
        // Days up to today get the record rows. A date after today skips both gated blocks.
        if (this.date <= this.today) {
            // The 98/1 row is added first, and only when the cell reports isFuture or its note
            // already has records.
            if (this.cell.isFuture() || this.cell.getNote().hasAnyData(this, this.locale)) {
                HashMap<String, Integer> stringIntegerHashMap1 = new HashMap<>();
                stringIntegerHashMap1.put("root", 98);
                stringIntegerHashMap1.put("type", 1);
                entryList.add(stringIntegerHashMap1);
            }
            HashMap<String, Integer> stringIntegerHashMap1 = new HashMap<>();
            stringIntegerHashMap1.put("root", 7);
            stringIntegerHashMap1.put("type", 7);
            entryList.add(stringIntegerHashMap1);
            HashMap<String, Integer> stringIntegerHashMap2 = new HashMap<>();
            stringIntegerHashMap2.put("root", 5);
            stringIntegerHashMap2.put("type", 5);
            entryList.add(stringIntegerHashMap2);
            HashMap<String, Integer> stringIntegerHashMap3 = new HashMap<>();
            stringIntegerHashMap3.put("root", 3);
            stringIntegerHashMap3.put("type", 3);
            entryList.add(stringIntegerHashMap3);
        }
        HashMap<String, Integer> stringIntegerHashMap2 = new HashMap<>();
        stringIntegerHashMap2.put("root", 2);
        stringIntegerHashMap2.put("type", 2);
        entryList.add(stringIntegerHashMap2);
        // Second gated block, so its rows always come after the root-2 row.
        if (this.date <= this.today) {
            HashMap<String, Integer> stringIntegerHashMap3 = new HashMap<>();
            stringIntegerHashMap3.put("root", 6);
            stringIntegerHashMap3.put("type", 6);
            entryList.add(stringIntegerHashMap3);
            HashMap<String, Integer> stringIntegerHashMap4 = new HashMap<>();
            stringIntegerHashMap4.put("root", 98);
            stringIntegerHashMap4.put("type", 81);
            entryList.add(stringIntegerHashMap4);
            HashMap<String, Integer> stringIntegerHashMap5 = new HashMap<>();
            stringIntegerHashMap5.put("root", 82);
            stringIntegerHashMap5.put("type", 82);
            entryList.add(stringIntegerHashMap5);
        }
        // A new adapter replaces any earlier one, so the list reflects the current date and cell.
        this.adapter = new EntryAdapter(this, entryList, this.cell);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        Snackbar snackbar;
        super.onActivityResult(requestCode, result, data);
        // Request code 0 reloads symptoms. Code 2 reloads the cell only on result -1. Code 8
        // handles a saved temperature. Code 99 always reloads. Any other code is ignored.
        switch (requestCode) {
            case 0:
                this.adapter.loadSymps();
                this.adapter.notifyDataSetChanged();
                return;
            case 2:
                if (result == -1) {
                    this.cell = CalendarCellBuilder.getCell(this, this.date);
                    this.adapter.setCell(this.cell);
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 8:
                if (result != -1) {
                    return;
                }
                if (data != null) {
                    this.date = data.getLongExtra("date", this.date);
                    // Same day: temp and id from the extras are patched into the existing note
                    // without a reload; missing extras give 0.0 and -1. A different day rebuilds
                    // the cell for the new date.
                    if (this.cell.getNote().getDate() != this.date) {
                        this.cell = CalendarCellBuilder.getCell(this, this.date);
                    } else {
                        this.cell.getNote().setTemperature(data.getDoubleExtra("temp", 0.0d));
                        this.cell.getNote().setCreatedAt(data.getLongExtra("_id", -1L));
                    }
                    this.adapter.setCell(this.cell);
                    this.adapter.notifyDataSetChanged();
                    // Snackbar setup sits in a try, so a failure there loses only the message; the
                    // cell and adapter are already updated.
                    try {
                        snackbar = Snackbar.make(findViewById(R.id.snackbarCoordinatorLayout), getString(R.string.temp_saved), Snackbar.LENGTH_LONG);
                        snackbar.setAction(getString(R.string.main_chart), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(EntryActivity.this, TempChartActivity.class);
                                // The answer comes back as request 99 below, which reloads the
                                // cell for the current date.
                                EntryActivity.this.startActivityForResult(intent, 99);
                            }
                        });
                        snackbar.setActionTextColor(getResources().getColor(R.color.snack_bar_action_text_color));
                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setSingleLine();
                        snackbar.getView().findViewById(R.id.snackbar_action);
                        View snackbarView = snackbar.getView();
                        // density is cast to int before multiplying, so a density of 2.75 gives 2
                        // × 10 = 20 px on every side.
                        int pad = (int) getResources().getDisplayMetrics().density * 10;
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) snackbarView.getLayoutParams();
                        lp.setMargins(pad, pad, pad, pad);
                        snackbarView.setLayoutParams(lp);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                return;
            case 99:
                // Reloads whatever the result code, since the chart screen may have changed data
                // for this date.
                this.cell = CalendarCellBuilder.getCell(this, this.date);
                this.adapter.setCell(this.cell);
                this.adapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        // Order matters: loadCell sets date and cell, and setupRecyclerView creates the view,
        // before setupToolbar uses all three.
        loadCell();
        setupRecyclerView();
        setupToolbar();
        AppPrefs.recordEnterEntryTime(this);
    }
}
