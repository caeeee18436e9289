package ixrano.platform6.commons.utils;

import java.nio.charset.Charset;

// Pinyin helpers for name search, without a pinyin dictionary: initials come from the GB2312
// order of the common (level-1) hanzi; other characters, and full pinyin, are kept as they are.
public class Pinyin4jUtil {

    private static final Charset GB2312 = Charset.forName("GB2312");

    // First GB2312 area/position code of each initial; level-1 hanzi (1601..5589) are in pinyin order.
    private static final int[] INITIAL_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    private static final char[] INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();

    private Pinyin4jUtil() {
    }

    // Full pinyin needs a dictionary, which this build lacks: answers the text itself ("" for null).
    public static String getPinYin(String text) {
        return text == null ? "" : text;
    }

    // Lower-case pinyin initial of each common hanzi; any other character is kept ("" for null).
    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder initials = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            initials.append(c < 128 ? c : initialOf(c));
        }
        return initials.toString();
    }

    private static char initialOf(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= INITIAL_STARTS[i] && code < INITIAL_STARTS[i + 1]) {
                return INITIALS[i];
            }
        }
        return c;
    }
}
