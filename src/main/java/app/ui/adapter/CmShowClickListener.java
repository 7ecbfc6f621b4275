/*
 * Handles a tap on the cervix item: it logs the tap and opens a CervixEntryDialog filled with the
 * cell's current note. The dialog gets a CmSaveListener that reaches back through this object for
 * the adapter, activity, cell and views.
 */
package app.ui.adapter;

import android.view.View;

import app.backup.EventTracker;

import app.entry.cervix.CervixEntryDialog;

/**
 * Opens the cervix entry dialog for the cell's note.
 */
class CmShowClickListener implements View.OnClickListener {
    final EntryAdapter entryAdapter;
    /**
     * The four views are not used here; they are kept so the save listener can pass them to
     * EntryAdapter.bindCervixItems.
     */
    final View firstView;
    final View secondView;
    final View thirdView;
    final View fourthView;

    CmShowClickListener(EntryAdapter entryAdapter, View firstView, View secondView, View thirdView, View fourthView) {
        this.entryAdapter = entryAdapter;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
    }

    @Override
    public void onClick(View view) {
        EventTracker.logSelectContent(entryAdapter.activity, "EntryAdapter", "CM_click-Cm_show");
        CervixEntryDialog cervixNoteDialog = new CervixEntryDialog(entryAdapter.activity, entryAdapter.cell.getNote(), new CmSaveListener(this));
        cervixNoteDialog.show();
    }
}
