/*
 * Converts text to toneless lowercase pinyin through one shared, preconfigured pinyin4j format;
 * PinyinComparator uses the result to order names that share a first letter.
 */
package com.zenveria.android.vdj.custom;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音
 */
public class CharacterParser {

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static CharacterParser instance = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        // Set once here and never changed, so every call gives lowercase, tone-free output with ü
        // written as v, for example 女 becomes "nv".
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * 词组的拼音(小写，无声调)；不是汉字的字符原样保留
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // Characters pinyin4j cannot map, such as digits or Latin letters, give null and are
            // appended unchanged; a character with several readings uses only the first one.
            buffer.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return buffer.toString();
    }
}
