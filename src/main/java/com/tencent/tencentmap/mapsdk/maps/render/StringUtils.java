/*
 * isBlank treats null and whitespace-only strings as blank. urlEncode form-encodes with UTF-8,
 * where a space becomes '+', and returns an empty string for null or when encoding throws.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class StringUtils {
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
  
  public static boolean isBlank(String src) {
    return (src == null) || (src.trim().length() == 0);
  }
  
  public static String urlEncode(String original) {
    String str = "";
    try {
      str = original == null ? "" : URLEncoder.encode(original, "utf-8");
    }
    catch (Exception e) {}
    return str;
  }
}
