/*
 * Handles a tap on the test item: it logs the tap and opens a TestEntryDialog showing the adapter
 * cell's current note. The dialog gets a NoteSaveListener that reads the adapter, views and
 * indexes back from this object after a save.
 */
package app.ui.adapter;

import android.view.View;

import app.backup.EventTracker;

import app.dialog.TestEntryDialog;

/**
 * Opens the test entry dialog for the cell's note.
 */
class ShowNoteClickListener implements View.OnClickListener {
    final EntryAdapter entryAdapter;
    final View firstView;
    final View secondView;
    final View thirdView;
    /**
     * The indexes are not read in this class; NoteSaveListener forwards them unchanged to
     * EntryAdapter.access$1900.
     */
    final int firstIndex;
    final int secondIndex;
    final int thirdIndex;

    ShowNoteClickListener(EntryAdapter entryAdapter, View firstView, View secondView, View thirdView, int firstIndex, int secondIndex, int thirdIndex) {
        this.entryAdapter = entryAdapter;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
    }

    @Override
    public void onClick(View view) {
        EventTracker.logSelectContent(entryAdapter.activity, "EntryAdapter", "Test_click-show");
        TestEntryDialog testDialog = new TestEntryDialog(entryAdapter.activity, entryAdapter.cell.getNote(), new NoteSaveListener(this));
        testDialog.show();
    }
}
