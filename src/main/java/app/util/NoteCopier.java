package app.util;

import com.elnoren.mobile.note.Note;
import com.google.gson.Gson;

/** A deep copy of a note (of its own class), to change without touching the original. */
public class NoteCopier {

    public static Note copy(Note note) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(note), note.getClass());
    }
}
