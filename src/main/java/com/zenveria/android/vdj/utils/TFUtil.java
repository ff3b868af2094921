/*
 * Regex checks that treat null as invalid. A phone number must be 11 digits: a 1, then a digit
 * from 3 to 9, then nine more digits. A path must end in one of the listed image extensions, in
 * any letter case.
 */
package com.zenveria.android.vdj.utils;

import java.util.regex.Pattern;

/**
 * 输入格式判断
 */
public class TFUtil {

    //11位手机号码，1开头
    public static boolean isPhone(String phone) {
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    //图片路径：以常见图片格式结尾
    public static boolean isValidatePicturePath(String path) {
        return path != null && Pattern.matches("(?i)^.+\\.(jpg|jpeg|png|bmp|gif|webp)$", path);
    }
}
