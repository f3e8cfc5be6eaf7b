/*
 * Wraps one SharedPreferences instance with overloaded put and get calls. Each write opens a fresh
 * editor, changes one key (or, for clear, all of them) and hands the editor to
 * SharedPreferencesCompat.apply, which calls Editor.apply through reflection and falls back to
 * commit. Reads go straight to the wrapped preferences with a default supplied by the caller. The
 * overloads taking a type tag (string, int, bool, float, string_list, string_set) translate
 * between Gson JsonElement values and stored values. putMap and getMap keep a whole map as one
 * JSON array string.
 */
package com.bytedance.flutter.vessel.dynamic.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpHelper {
    private static final Gson gson = new Gson();

    /**
     * Set once by the constructor; every read and write below goes through it.
     */
    private SharedPreferences sp;

    public SpHelper(SharedPreferences sharedPreferences) {
        sp = sharedPreferences;
    }

    /**
     * save data according to object types
     */
    @SuppressWarnings("unchecked")
    public final void put(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if(object instanceof List) {
            editor.putStringSet(key, new HashSet<String>((Collection<? extends String>) object));
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * save data according to object types
     */
    public final void put(String key, String type, JsonElement object) {
        SharedPreferences.Editor editor = sp.edit();
        // The tag decides which JsonElement accessor converts the value; an unknown tag writes
        // nothing, though the empty editor is still applied.
        switch (type) {
            case "string": {
                editor.putString(key, object.getAsString());
                break;
            }
            case "int": {
                editor.putInt(key, object.getAsInt());
                break;
            }
            case "bool": {
                editor.putBoolean(key, object.getAsBoolean());
                break;
            }
            case "float": {
                editor.putFloat(key, object.getAsFloat());

                break;
            }
            // With no break, this case falls through, so string_list is stored exactly like
            // string_set.
            case "string_list": { //same with string_set
            }
            case "string_set": {
                // Gson reads a JSON array of strings such as ["a","b"] into an array, and the set
                // keeps each distinct entry once.
                String[] listStr = gson.fromJson(object, String[].class);
                editor.putStringSet(key, new HashSet<>(Arrays.asList(listStr)));
                break;
            }
            default: {
            }
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Java picks these typed overloads over put(String, Object) when the argument's static type
     * matches, so no instanceof dispatch happens.
     */
    public final void put(String key, String string) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, string);
        SharedPreferencesCompat.apply(editor);
    }

    public final void put(String key, int integer) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, integer);
        SharedPreferencesCompat.apply(editor);
    }

    public final void put(String key, float value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    public final void put(String key, long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * get data acoording to object types
     *
     * @return Object
     */
    public final Object get(String key, Object object) {
        // Only the five scalar types are handled; any other default, including a Set or null,
        // returns null without reading the key. Reading a key stored as a different type makes
        // SharedPreferences throw ClassCastException.
        if (object instanceof String) {
            return sp.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return sp.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return sp.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return sp.getLong(key, (Long) object);
        } else {
            return null;
        }
    }

    public final String get(String key, String string) {
        return sp.getString(key, string);
    }

    public final int get(String key, int integer) {
        return sp.getInt(key, integer);
    }

    public final float get(String key, float value) {
        return sp.getFloat(key, value);
    }

    public final long get(String key, long value) {
        return sp.getLong(key, value);
    }

    public final boolean get(String key, boolean bool) {
        return sp.getBoolean(key, bool);
    }

    @SuppressWarnings("unchecked")
    public final JsonElement get(String key, String type, Object valueObj) {
        // valueObj is the default and must match the tag's Java type, or the cast throws
        // ClassCastException; a null default becomes "", 0, false, 0 or an empty set. An unknown
        // tag throws IllegalArgumentException rather than returning null.
        switch (type) {
            case "string": {
                String str = (String) valueObj;
                return new JsonPrimitive(Objects.requireNonNull(sp.getString(key, str == null ? "" : str)));
            }
            case "int": {
                Integer i = (Integer) valueObj;
                return new JsonPrimitive(sp.getInt(key, i == null ? 0 : i));
            }
            case "bool": {
                Boolean b = (Boolean) valueObj;
                return new JsonPrimitive(sp.getBoolean(key, b == null ? false : b));
            }
            case "float": {
                Float f = (Float) valueObj;
                return new JsonPrimitive(sp.getFloat(key, f == null ? 0 : f));
            }
            case "string_list":  // the same with string_set
            case "string_set": {
                Set<String> s = (Set<String>) valueObj;
                JsonArray jsonArray = new JsonArray();
                // Stored members are copied into the JsonArray in the set's iteration order, which
                // need not match the order of the list that was saved.
                for (String str : Objects.requireNonNull(sp.getStringSet(key, s == null ? Collections.<String>emptySet() : s))) {
                    jsonArray.add(str);
                }
                return jsonArray;
            }
            default: {
                throw new IllegalArgumentException("wrong type params in sp get." + ' '
                        + "key: " + key + " type: " + type);
            }
        }
    }


    /**
     * Saves the map as one string: {a=1} becomes [{"key":"a","value":1}]. An entry that JSONObject
     * rejects is logged and left out, while the rest are still saved.
     */
    public final void putMap(Map<?, ?> map, String key) {
        Iterator iterator = map.entrySet().iterator();
        JSONArray jsonArray = new JSONArray();

        for (int index = 0; index < map.size(); ++index) {
            Map.Entry<?, ?> entry = (Map.Entry)iterator.next();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", entry.getKey());
                jsonObject.put("value", entry.getValue());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.put(key, jsonArray.toString());
    }

    public final Map getMap(String key) {
        HashMap map = new HashMap<>();

        try {
            // A missing key reads as "", which JSONArray cannot parse, so the JSONException is
            // logged and an empty map is returned.
            JSONArray jsonArray = new JSONArray(this.get(key, ""));

            for (int index = 0; index < jsonArray.length(); ++index) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    // getString turns non-string values into text, so a stored 1 comes back as
                    // "1"; an element lacking key or value is logged and skipped.
                    map.put(jsonObject.getString("key"), jsonObject.getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    public final void remove(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Removes every key in this preferences file, not only the ones written through this helper.
     */
    public final void clear() {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the class is first used; null makes every apply below use commit
         * instead.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException exception) {
                exception.printStackTrace();
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                // Editor.apply updates memory at once and writes to disk in the background; if the
                // method is absent or invoking it throws, control falls through to commit, which
                // writes synchronously.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException exception) {
                exception.printStackTrace();
            }

            editor.commit();
        }
    }
}
