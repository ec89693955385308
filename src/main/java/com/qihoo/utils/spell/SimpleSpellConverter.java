package com.qihoo.utils.spell;

import com.qihoo.utils.pinyin.PinyinHelper;

/** Initials of the pinyin of a text: "微信" gives "wx"; other characters are kept. */
public class SimpleSpellConverter {
    private static final SimpleSpellConverter instance = new SimpleSpellConverter();

    public static SimpleSpellConverter getInstance() {
        return instance;
    }

    public String toSimpleSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String syllable : PinyinHelper.getInstance().toPinyinSyllables(text)) {
            sb.append(syllable.charAt(0));
        }
        return sb.toString();
    }
}
