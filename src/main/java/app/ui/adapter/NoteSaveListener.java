/*
 * Handles a note saved from the test entry dialog: it logs the event, puts the note on the
 * adapter's cell and persists it through PeriodCalculator. It then calls EntryAdapter.access$1900
 * with the opening listener's three views and three indexes.
 */
package app.ui.adapter;

import app.backup.EventTracker;
import app.backup.PeriodCalculator;

import app.dialog.NoteListener;

import lanbevo.getpregnant.getbaby.flo.model.Note;

/**
 * Save user note.
 */
class NoteSaveListener implements NoteListener {
    final ShowNoteClickListener showListener;

    NoteSaveListener(ShowNoteClickListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onNoteSaved(Note note) {
        EventTracker.logSelectContent(showListener.entryAdapter.activity, "EntryAdapter", "Test_click-save");
        showListener.entryAdapter.cell.setNote(note);
        PeriodCalculator.saveNote(showListener.entryAdapter.activity, showListener.entryAdapter.cell.getNote());
        EntryAdapter.access$1900(showListener.entryAdapter, showListener.firstView, showListener.secondView, showListener.thirdView, showListener.firstIndex, showListener.secondIndex, showListener.thirdIndex);
    }
}
