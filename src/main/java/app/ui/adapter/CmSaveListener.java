/*
 * Handles a saved cervix note: it logs the event, stores the note on the adapter's cell and
 * persists it through PeriodCalculator. It then rebinds the four cervix views held by the
 * CmShowClickListener that opened the dialog.
 */
package app.ui.adapter;

import app.backup.EventTracker;
import app.backup.PeriodCalculator;

import app.dialog.NoteListener;

import lanbevo.getpregnant.getbaby.flo.model.Note;

/**
 * Save cervix note.
 */
class CmSaveListener implements NoteListener {
    final CmShowClickListener showListener;

    CmSaveListener(CmShowClickListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onNoteSaved(Note note) {
        EventTracker.logSelectContent(showListener.entryAdapter.activity, "EntryAdapter", "CM_click-Cm_save");
        showListener.entryAdapter.cell.setNote(note);
        PeriodCalculator.saveNote(showListener.entryAdapter.activity, showListener.entryAdapter.cell.getNote());
        showListener.entryAdapter.bindCervixItems(showListener.firstView, showListener.secondView, showListener.thirdView, showListener.fourthView);
    }
}
