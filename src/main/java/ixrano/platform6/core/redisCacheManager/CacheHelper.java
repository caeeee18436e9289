package ixrano.platform6.core.redisCacheManager;

import java.util.Deque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentMap;

// In-memory key/value and list cache shared by the whole application (one instance, thread-safe).
public class CacheHelper {

    private static final CacheHelper INSTANCE = new CacheHelper();

    private final ConcurrentMap<String, String> values = new ConcurrentHashMap<String, String>();

    private final ConcurrentMap<String, Deque<String>> lists = new ConcurrentHashMap<String, Deque<String>>();

    private CacheHelper() {
    }

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    public boolean contains(String key) {
        return values.containsKey(key) || lists.containsKey(key);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void del(String key) {
        values.remove(key);
        lists.remove(key);
    }

    // Adds the value at the head of the list stored under key and answers the new length.
    public long lpush(String key, String value) {
        Deque<String> list = lists.computeIfAbsent(key, k -> new ConcurrentLinkedDeque<String>());
        list.addFirst(value);
        return list.size();
    }

    public long llen(String key) {
        Deque<String> list = lists.get(key);
        return list == null ? 0 : list.size();
    }
}
