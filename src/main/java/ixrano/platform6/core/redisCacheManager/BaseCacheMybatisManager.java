package ixrano.platform6.core.redisCacheManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.stereotype.Component;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

// In-memory cache of table rows by cache key; each row is kept as JSON and read back as the asked type.
@Component
public class BaseCacheMybatisManager {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final ConcurrentMap<String, List<String>> cache = new ConcurrentHashMap<String, List<String>>();

    // Replaces the rows cached under key (each row is stored as JSON, so later changes to them are not seen).
    public void putAllToCache(String key, List<?> rows) {
        List<String> json = new ArrayList<String>();
        for (Object row : rows) {
            try {
                json.add(MAPPER.writeValueAsString(row));
            } catch (IOException e) {
                throw new UncheckedIOException("cache entry " + key + " is not writable", e);
            }
        }
        cache.put(key, json);
    }

    // Answers every row cached under key, an empty list when nothing is cached.
    public <T> List<T> getAllFromCache(String key, TypeReference<T> type) {
        List<String> rows = key == null ? null : cache.get(key);
        if (rows == null) {
            return new ArrayList<T>();
        }
        List<T> result = new ArrayList<T>();
        for (String row : rows) {
            try {
                result.add(MAPPER.readValue(row, type));
            } catch (IOException e) {
                throw new UncheckedIOException("cache entry " + key + " is not readable", e);
            }
        }
        return result;
    }
}
