/*
 * Callback interface that receives a Note once it has been saved.
 */
package app.dialog;

import lanbevo.getpregnant.getbaby.flo.model.Note;

public interface NoteListener {
    void onNoteSaved(Note note);
}
