package app.note;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.Gson;

/** Copies a note, as its attachment JSON, to the system clipboard for pasting into a chat. */
public class NoteClipboard {

    public static final String LABEL = "note_attachment";

    public static void copy(Context context, Attachment attachment) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(LABEL, new Gson().toJson(attachment)));
    }
}
