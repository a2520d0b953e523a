package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * One in-memory store that hands objects from one screen to the next under a key (for example the
 * picked notes under "listSelected"): the writer puts, the reader gets and removes.
 */
public class EventCache {

    private static final EventCache INSTANCE = new EventCache();

    private final Map<String, Object> values = new HashMap<>();

    public static EventCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
