/*
 * Orders clients by their sort letter with "#" after every letter, and breaks ties by the full
 * pinyin of the name from CharacterParser.
 */
package com.zenveria.android.vdj.custom;

import com.zenveria.android.vdj.beans.ClientInfor;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<ClientInfor> {

    public int compare(ClientInfor o1, ClientInfor o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            // Same letter: names are compared as lowercase, toneless pinyin strings.
            return CharacterParser.getInstance().getSelling(o1.getName()).compareTo(CharacterParser.getInstance().getSelling(o2.getName()));
        } else if ("#".equals(o1.getSortLetters())) {
            return 1;
        } else if ("#".equals(o2.getSortLetters())) {
            return -1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
