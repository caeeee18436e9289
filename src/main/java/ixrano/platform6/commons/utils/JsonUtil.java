package ixrano.platform6.commons.utils;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

// JSON to Map conversion.
public class JsonUtil {

    private JsonUtil() {
    }

    // Parses a JSON object into a map; nested objects become maps and arrays lists. Blank gives an empty map.
    public static Map<String, Object> parseJSON2Map(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        return JsonHelper.getBaseInstance().readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {});
    }
}
