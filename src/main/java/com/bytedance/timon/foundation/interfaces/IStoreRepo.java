package com.bytedance.timon.foundation.interfaces;

import java.util.Map;
import java.util.Set;

/** One named key-value repository of the store. */
public interface IStoreRepo {
    boolean getBoolean(String key, boolean defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    float getFloat(String key, float defValue);

    String getString(String key, String defValue);

    Set<String> getStringSet(String key, Set<String> defValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putString(String key, String value);

    void putStringSet(String key, Set<String> value);

    void remove(String key);

    boolean contains(String key);

    Map<String, ?> getAll();

    void clear();
}
