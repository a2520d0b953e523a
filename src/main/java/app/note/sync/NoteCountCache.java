package app.note.sync;

import java.util.HashMap;
import java.util.Map;

/** The last counted number of notes per notebook cid, shown before a new count is done. */
public class NoteCountCache {

    private static final NoteCountCache INSTANCE = new NoteCountCache();
    private final Map<String, Integer> counts = new HashMap<>();

    public static NoteCountCache getInstance() {
        return INSTANCE;
    }

    public synchronized int get(String cid) {
        Integer count = counts.get(cid);
        return count == null ? 0 : count;
    }

    public synchronized void put(String cid, int count) {
        counts.put(cid, count);
    }
}
