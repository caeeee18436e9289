package ixrano.platform6.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

// Date formatting helpers.
public class DateUtil {

    private DateUtil() {
    }

    // Formats the date with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"; null stays null.
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
