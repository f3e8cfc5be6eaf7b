/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text in the default time zone and epoch-millisecond
 * strings.
 */
package com.bytedance.privacy.toolkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

  /**
   * Any parse failure, such as null or text in another format, falls back to the current time
   * instead of throwing.
   */
  public static String dateToStamp(String s) {
    try {
      return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime());
    } catch (Throwable e) {
      return timeStamp();
    }
  }

  public static String stampToDate(String t) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // There is no catch here, so a null or non-numeric t throws.
    return simpleDateFormat.format(new Date(new Long(t).longValue()));
  }

  public static String timeStamp() {
    String res = "exception";
    try {
      res = String.valueOf(Long.valueOf(new Date().getTime()));
    } catch (Throwable th) {
    }
    return res;
  }
}
