package com.bytedance.keva;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.mpaas.app.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor key-value store: one repo per name, kept in the app's
 * SharedPreferences ("keva_" + name). Before the Application has started, values live in memory.
 */
public class Keva {
    private static final Map<String, Keva> repos = new HashMap<>();
    private final String name;
    private final Map<String, Object> memory = new HashMap<>();

    private Keva(String name) {
        this.name = name;
    }

    public static synchronized Keva getRepo(String name, int mode) {
        Keva repo = repos.get(name);
        if (repo == null) {
            repo = new Keva(name);
            repos.put(name, repo);
        }
        return repo;
    }

    public static Keva getRepo(String name) {
        return getRepo(name, 0);
    }

    private SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences("keva_" + name, Context.MODE_PRIVATE);
    }

    public synchronized String getString(String key, String def) {
        SharedPreferences p = prefs();
        if (p != null) return p.getString(key, def);
        Object v = memory.get(key);
        return v instanceof String ? (String) v : def;
    }

    public synchronized void storeString(String key, String value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putString(key, value).apply();
        else memory.put(key, value);
    }

    public synchronized boolean getBoolean(String key, boolean def) {
        SharedPreferences p = prefs();
        if (p != null) return p.getBoolean(key, def);
        Object v = memory.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public synchronized void storeBoolean(String key, boolean value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putBoolean(key, value).apply();
        else memory.put(key, value);
    }

    public synchronized int getInt(String key, int def) {
        SharedPreferences p = prefs();
        if (p != null) return p.getInt(key, def);
        Object v = memory.get(key);
        return v instanceof Integer ? (Integer) v : def;
    }

    public synchronized void storeInt(String key, int value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putInt(key, value).apply();
        else memory.put(key, value);
    }

    public synchronized void erase(String key) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().remove(key).apply();
        memory.remove(key);
    }
}
