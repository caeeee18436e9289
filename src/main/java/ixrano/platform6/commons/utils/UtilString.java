package ixrano.platform6.commons.utils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

// String helpers.
public class UtilString {

    private UtilString() {
    }

    // Splits on the literal separator, keeping empty parts; null or "" gives an empty list.
    public static ArrayList<String> split(String text, String separator) {
        ArrayList<String> parts = new ArrayList<String>();
        if (text == null || text.isEmpty()) {
            return parts;
        }
        if (separator == null || separator.isEmpty()) {
            parts.add(text);
            return parts;
        }
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, at));
            start = at + separator.length();
        }
        parts.add(text.substring(start));
        return parts;
    }

    // Cuts the text to at most maxWidth characters, ending with "..." when cut.
    public static String abbreviate(String text, int maxWidth) {
        return StringUtils.abbreviate(text, maxWidth);
    }
}
