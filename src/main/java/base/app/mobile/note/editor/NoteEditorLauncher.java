package base.app.mobile.note.editor;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;

/**
 * Opens the note editor for a new note about a source (a course video: source type 11 and its
 * object id), titled with the time in the video where it was taken.
 */
public class NoteEditorLauncher {

    public static void startNoteEditor(Activity activity, NoteBook noteBook, int sourceType, String sourceId,
                                       boolean editMode, boolean option2, boolean option3, boolean option4,
                                       boolean option5, String videoTime) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("editMode", editMode);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("title", videoTime);
        activity.startActivity(intent);
    }
}
