package ixrano.platform6.commons.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

// Pinyin helpers for name search (pinyin4j): "李四" gives "lisi" and the initials "ls"; any other character is kept.
public class Pinyin4jUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin4jUtil() {
    }

    // The lower-case pinyin of each hanzi, without tones ("" for null).
    public static String getPinYin(String text) {
        return pinyin(text, false);
    }

    // The lower-case pinyin initial of each hanzi ("" for null).
    public static String getPinYinHeadChar(String text) {
        return pinyin(text, true);
    }

    private static String pinyin(String text, boolean initials) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length() * 3);
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (readings == null || readings.length == 0) {
                out.append(c);
            } else {
                out.append(initials ? readings[0].substring(0, 1) : readings[0]);
            }
        }
        return out.toString();
    }
}
