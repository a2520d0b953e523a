package app.note.data;

import android.content.Context;

import com.elnoren.mobile.note.Note;

import java.util.List;

/**
 * The drafts of the local note store (notes with edit status 5). Notice drafts have category 2;
 * the "all" queries include them, the others leave them out.
 */
public class NoteManager {

    private final NoteDatabase db;

    private NoteManager(Context context) {
        db = NoteDatabase.get(context);
    }

    public static NoteManager get(Context context) {
        return new NoteManager(context);
    }

    public List<Note> getAllDrafts() {
        return db.notes("edit_status = 5");
    }

    public List<Note> getDrafts(int editStatus) {
        List<Note> drafts = db.notes("edit_status = ?", String.valueOf(editStatus));
        for (int index = drafts.size() - 1; index >= 0; index--) {
            if (drafts.get(index).getCategory() == 2) {
                drafts.remove(index);
            }
        }
        return drafts;
    }

    public int countDrafts(int editStatus) {
        return getDrafts(editStatus).size();
    }

    public int countAllDrafts(int editStatus) {
        return db.notes("edit_status = ?", String.valueOf(editStatus)).size();
    }

    /** The drafts a search looks through; the list page matches titles and text itself. */
    public List<Note> searchDrafts(String query) {
        return getDrafts(5);
    }

    public List<Note> searchAllDrafts(String query) {
        return getAllDrafts();
    }

    /** Drafts that the editor left while still editing (isNormalSave 1). */
    public List<Note> getUnfinishedDrafts() {
        List<Note> drafts = getAllDrafts();
        for (int index = drafts.size() - 1; index >= 0; index--) {
            if (drafts.get(index).getIsNormalSave() != 1) {
                drafts.remove(index);
            }
        }
        return drafts;
    }

    public void saveDraft(Note note) {
        note.setEditStatus(5);
        db.saveNote(note);
    }

    public void deleteDraft(Note note) {
        db.delete("note", "cid = ? AND edit_status = 5", note.getCid());
    }

    public void deleteAllDrafts() {
        db.delete("note", "edit_status = 5");
    }
}
