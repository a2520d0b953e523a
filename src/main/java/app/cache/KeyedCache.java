package app.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Values by key that are kept for mapTTL seconds after they were put. */
public class KeyedCache<K, V> {

    private final Map<K, V> values;
    private final Map<K, Long> putTimes;
    private final long ttlMillis;

    public KeyedCache(int initialCapacity, int mapTTL) {
        values = new HashMap<>(initialCapacity);
        putTimes = new HashMap<>(initialCapacity);
        ttlMillis = mapTTL * 1000L;
    }

    public synchronized void put(K key, V value) {
        values.put(key, value);
        putTimes.put(key, System.currentTimeMillis());
    }

    /** The value under key, or null when there is none or it is older than the TTL. */
    public synchronized V getRequest(K key) {
        Long time = putTimes.get(key);
        if (time == null || System.currentTimeMillis() - time > ttlMillis) {
            values.remove(key);
            putTimes.remove(key);
            return null;
        }
        return values.get(key);
    }

    public synchronized List<V> values() {
        return new ArrayList<>(values.values());
    }

    public synchronized void release() {
        values.clear();
        putTimes.clear();
    }
}
