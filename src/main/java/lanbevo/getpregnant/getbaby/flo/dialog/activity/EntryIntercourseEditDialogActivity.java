/*
 * Edit screen for the intercourse entries of one Note passed in the intent. buildItems turns the
 * note's entries into adapter rows: one type 1 row per entry holding its model, then a single
 * trailing type 0 row. The add button appends an entry and rebuilds the rows. Save copies the
 * entry rows back into the note, derives the note's summary fields from the first sorted entry,
 * stores the note and hands it back in the result intent.
 */
package lanbevo.getpregnant.getbaby.flo.dialog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.IntercourseAdapter;
import app.backup.PeriodCalculator;
import app.backup.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.IntercourseItem;
import lanbevo.getpregnant.getbaby.flo.model.Note;

public class EntryIntercourseEditDialogActivity extends ToolbarActivity {
    /**
     * Edited in place by the add and save handlers and returned to the caller through the result
     * intent.
     */
    private Note note;
    private TextView tipView;
    private RecyclerView recyclerView;
    private IntercourseAdapter adapter;

    /**
     * An empty note still gets one blank entry row, so at least one entry is editable. For
     * example, 0 entries give [type 1 blank, type 0] and 2 entries give [type 1, type 1, type 0].
     * The tip is visible when the note holds at most one entry.
     */
    private ArrayList<HashMap<String, Object>> buildItems() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        ArrayList<IntercourseItem> intercourseItems = note.getIntercourseItems();
        if (intercourseItems.size() == 0) {
            tipView.setVisibility(View.VISIBLE);

            HashMap<String, Object> map = new HashMap<>();
            map.put("type", 1);
            map.put("model", new IntercourseItem());
            list.add(map);
        } else {
            if (intercourseItems.size() == 1) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }

            for (int i = 0; i < intercourseItems.size(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 1);
                IntercourseItem item = intercourseItems.get(i);
                map.put("model", item);
                list.add(map);
            }
        }

        // trailing action row
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", 0);
        list.add(map);

        return list;
    }

    private void initViews() {
        note = (Note) getIntent().getSerializableExtra("note");

        recyclerView = findViewById(R.id.rv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        tipView = findViewById(R.id.tv_add_tip);
    }

    private void saveNote() {
        // size counts the trailing action row, so rows [entry, entry, action] give size 3 and two
        // entries; a size of 1 means only the action row is left.
        int size = adapter.getItems().size();

        if (size > 1) {
            ArrayList<IntercourseItem> intercourseItems = new ArrayList<>();
            for (int i = 0; i < size - 1; i++) {
                intercourseItems.add((IntercourseItem) adapter.getItems().get(i).get("model"));
            }
            // Sorted by IntercourseItem's natural order, so item 0 below is the first in that
            // order and supplies the note's summary fields.
            Collections.sort(intercourseItems);

            note.setIntercourseItems(intercourseItems);

            IntercourseItem item = intercourseItems.get(0);
            note.setIntimate(true);
            // The note stores masturbation as 2 for true and 0 for false, which matches the == 2
            // test the add button uses when reading it back.
            note.setMasturbation(item.isMasturbation() ? 2 : 0);
            note.setCondom(item.getCondom());
            note.setOrgasm(item.getOrgasm());
            // Entry count excluding the action row; for example, 3 rows give 2.
            note.setSexTimes(size - 1);
        } else {
            // With no entries left, the summary fields go back to their empty values, with condom
            // set to -1 rather than 0.
            note.setIntimate(false);
            note.setMasturbation(0);
            note.setCondom(-1);
            note.setOrgasm(0);
            note.setSexTimes(0);
            ArrayList<IntercourseItem> intercourseItems = new ArrayList<>();
            note.setIntercourseItems(intercourseItems);
        }

        EventTracker.logSelectContent(this, screenName, "save times-" + note.getSexTimes());
        PeriodCalculator.saveNote(this, note);

        // The caller receives the date, the whole note, and the note's createdAt value under the
        // _id key.
        Intent data = new Intent();
        data.putExtra("date", note.getDate());
        data.putExtra("note", note);
        data.putExtra("_id", note.getCreatedAt());
        setResult(RESULT_OK, data);
    }

    @Override
    public void setupToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_54));
        }

        final View backLayout = findViewById(R.id.iv_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventTracker.logSelectContent(EntryIntercourseEditDialogActivity.this, screenName, "click-back");

                goBack();
            }
        });
        View bottom = findViewById(R.id.fab_add);

        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(EntryIntercourseEditDialogActivity.this, screenName, "click-add");

                // Rebuilds the entry list from the current rows so edits held by the adapter are
                // kept, then appends a fresh entry. When only the action row is left, the first
                // entry is seeded from the note's summary fields instead.
                int size = adapter.getItems().size();
                ArrayList<IntercourseItem> intercourseItems = new ArrayList<>();
                if (size > 1) {
                    for (int i = 0; i < size - 1; i++) {
                        intercourseItems.add((IntercourseItem) adapter.getItems().get(i).get("model"));
                    }
                    intercourseItems.add(new IntercourseItem());
                } else {
                    IntercourseItem intercourseItem = new IntercourseItem();
                    intercourseItem.setCondom(note.getCondom());
                    intercourseItem.setPillAfter(false);
                    // Reverses saveNote's mapping: 2 becomes true and any other value false.
                    intercourseItem.setMasturbation(note.getMasturbation() == 2 ? true : false);
                    intercourseItem.setOrgasm(note.getOrgasm());
                    intercourseItems.add(intercourseItem);
                }

                note.setIntercourseItems(intercourseItems);

                adapter.setItems(buildItems());
                // Scrolls to the last row, which is the action row just after the new entry.
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        });

        final View cancelLayout = findViewById(R.id.cancle_layout);
        final TextView cancel = findViewById(R.id.cancle);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(EntryIntercourseEditDialogActivity.this, screenName, "click-cancle");

                goBack();
            }
        });
        cancel.setText(getString(R.string.cancel).toUpperCase());
        final View saveLayout = findViewById(R.id.save_layout);
        final TextView save = findViewById(R.id.save);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(EntryIntercourseEditDialogActivity.this, screenName, "click-save");

                saveNote();

                goBack();
            }
        });
        save.setText(getString(R.string.save).toUpperCase());

        // The listener only updates the tip from the removed position: removing at position 0 or 1
        // shows it, and any later position hides it.
        adapter = new IntercourseAdapter(this, buildItems(), new IntercourseAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(int position) {
                if (position == 0) {
                    tipView.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    tipView.setVisibility(View.GONE);
                }
            }
        });
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(50);
        // Change animations are off, so rows updated in place are redrawn without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_entry_intercourse_edit);
        // initViews reads the note and finds the tip view and list that buildItems in setupToolbar
        // uses, so it must run first.
        initViews();
        setupToolbar();
    }

    @Override
    public void setScreenName() {
        screenName = "EntryIntercourseEditDialogActivity";
    }

    public static void launch(Activity activity, Note note, int requestCode) {
        Intent intent = new Intent(activity, EntryIntercourseEditDialogActivity.class);
        // initViews reads this back with getSerializableExtra, so the note travels as a
        // Serializable extra, and the result comes back under the given requestCode.
        intent.putExtra("note", note);
        activity.startActivityForResult(intent, requestCode);
    }
}
