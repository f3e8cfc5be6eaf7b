/*
 * Reflection helpers that fetch a field declared on a class, make it accessible, and return, read
 * or write it.
 */
package com.bytedance.privacy.toolkit.utils;

import java.lang.reflect.Field;

public class FieldUtil {

  public static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
    // getDeclaredField searches only cls itself, so an inherited field throws NoSuchFieldException
    // unless its declaring class is passed.
    Field field = cls.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  public static Object getField(Class<?> cls, Object obj, String name)
      throws IllegalAccessException, NoSuchFieldException {
    Field field = cls.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(obj);
  }

  public static void setField(Class<?> cls, Object obj, String name, Object value)
      throws IllegalAccessException, NoSuchFieldException {
    Field field = cls.getDeclaredField(name);
    field.setAccessible(true);
    field.set(obj, value);
  }


}
