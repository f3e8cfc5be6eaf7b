/*
 * Thin wrappers that pass messages under one shared, mutable TAG to methods of a_2, plus helpers
 * for a stack trace and an object's interfaces.
 */
package com.bytedance.privacy.toolkit.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ss.android.a.a_2;

public class LogPrint {
  /**
   * Public and not final, so reassigning it changes the tag used by every later call in this
   * class.
   */
  public static String TAG = "HookSys";

  /**
   * Null or empty messages are dropped before reaching a_2; the same check guards e, i and w.
   */
  public static final void d(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      a_2.b(TAG, msg);
    }
  }

  public static final void e(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      a_2.e(TAG, msg);
    }
  }

  public static final void i(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      a_2.c(TAG, msg);
    }
  }

  /**
   * Writes one line per interface declared directly by p's class: class name, a fixed label, index
   * and interface name. p must be non-null, since getClass runs before the try.
   */
  public static void printInterfaces(Object p) {
    int i = 0;
    Class<?>[] interfaces = p.getClass().getInterfaces();
    try {
      while (i < interfaces.length) {
        StringBuilder builder = new StringBuilder();
        builder.append(p.getClass().getName());
        builder.append(":\u63a5\u53e3");
        builder.append(i);
        builder.append(":");
        builder.append(interfaces[i].getName());
        a_2.c(TAG, builder.toString());
        ++i;
      }
    }
    catch (Throwable throwable) {
      printStackTrace(throwable);
    }
  }

  public static void printStackTrace(Throwable throwable) {
    a_2.e(TAG, Log.getStackTraceString(throwable));
  }

  public static final void w(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      a_2.d(TAG, msg);
    }
  }
}
