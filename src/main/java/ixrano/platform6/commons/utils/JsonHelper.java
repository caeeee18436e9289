/*
 * Two shared singletons each wrap one ObjectMapper built when the class loads, and every readValue
 * call funnels into read, which turns a null input into IllegalArgumentException before Jackson
 * sees it.
 */
package ixrano.platform6.commons.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DateFormat;

// Jackson reading helper. getInstance() ignores JSON fields the target type lacks (page search
// criteria), getBaseInstance() is Jackson's default. Bad JSON throws UncheckedIOException.
public class JsonHelper {

    /**
     * With ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, a JSON "" given for an object-typed property reads
     * as null instead of failing.
     */
    private static final JsonHelper INSTANCE = new JsonHelper(new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true));

    private static final JsonHelper BASE_INSTANCE = new JsonHelper(new ObjectMapper());

    private final ObjectMapper mapper;

    private JsonHelper(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public static JsonHelper getBaseInstance() {
        return BASE_INSTANCE;
    }

    public <T> T readValue(String json, TypeReference<T> type) {
        return read(mapper, json, type);
    }

    // Reads with the given format for date fields.
    public <T> T readValue(String json, DateFormat dateFormat, TypeReference<T> type) {
        // Works on a copy so the date format never leaks into the shared mapper used by other
        // calls; each such call builds a new mapper.
        return read(mapper.copy().setDateFormat(dateFormat), json, type);
    }

    private static <T> T read(ObjectMapper mapper, String json, TypeReference<T> type) {
        if (json == null) {
            // Null is rejected up front so the failure carries this message instead of one from
            // Jackson.
            throw new IllegalArgumentException("no JSON to read");
        }
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            // Wraps the cause and names the target type, e.g. the full generic type of the
            // TypeReference.
            throw new UncheckedIOException("JSON not readable as " + type.getType() + ": " + e.getMessage(), e);
        }
    }
}
