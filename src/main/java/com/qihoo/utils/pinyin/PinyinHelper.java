package com.qihoo.utils.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Chinese text to pinyin through pinyin4j: each Han character becomes its first reading in lower
 * case without tones ("微信" gives "weixin"); other characters are kept as they are.
 */
public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    /** The readings of each character, in order; a character without one is kept whole. */
    public String[] toPinyinSyllables(String text) {
        String[] syllables = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // not a Han character pinyin4j knows
            }
            syllables[i] = readings != null && readings.length > 0 ? readings[0] : String.valueOf(c);
        }
        return syllables;
    }

    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String syllable : toPinyinSyllables(text)) {
            sb.append(syllable);
        }
        return sb.toString();
    }
}
