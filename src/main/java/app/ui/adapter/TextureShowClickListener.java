/*
 * Opens the same CervixEntryDialog as the cervix item, filled with the cell's current note. It
 * passes a TextureSaveListener instead, so this path differs from the cervix one only in its
 * logged event names. The four views are held for that listener's rebind.
 */
package app.ui.adapter;

import android.view.View;

import app.backup.EventTracker;

import app.entry.cervix.CervixEntryDialog;

/**
 * Opens the cervix entry dialog for the texture item.
 */
class TextureShowClickListener implements View.OnClickListener {
    final EntryAdapter entryAdapter;
    final View firstView;
    final View secondView;
    final View thirdView;
    final View fourthView;

    TextureShowClickListener(EntryAdapter entryAdapter, View firstView, View secondView, View thirdView, View fourthView) {
        this.entryAdapter = entryAdapter;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
    }

    @Override
    public void onClick(View view) {
        EventTracker.logSelectContent(entryAdapter.activity, "EntryAdapter", "CM_click-Texture_show");
        CervixEntryDialog cervixNoteDialog = new CervixEntryDialog(entryAdapter.activity, entryAdapter.cell.getNote(), new TextureSaveListener(this));
        cervixNoteDialog.show();
    }
}
