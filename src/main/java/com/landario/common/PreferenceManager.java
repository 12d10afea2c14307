/*
 * Singleton wrapper over SharedPreferences that reads and writes ints, strings, booleans and
 * string sets in a named file. Overloads without a file name use the package name instead. Writes
 * use apply, so they reach disk later but are visible to reads in the same process at once. It
 * also keeps an ID-keyed store: an "ids" string set lists the stored IDs, and each value sits
 * under "value" plus the ID. The ID putInt writes that store, the ID getString reads it, and the
 * HashSet remove prunes it.
 */
package com.landario.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class PreferenceManager {
    public static final String NAME_FIRST_LAUNCH = "FirstLaunch";
    public static final String KEY_FIRST_LAUNCH = "KEY_FIRST_LAUNCH";
    public static final String KEY_USER = "KEY_USER";
    public static final String KEY_AUTO_OPEN = "KEY_AUTO_OPEN";

    private static final PreferenceManager instance = new PreferenceManager();
    private PreferenceManager() {}

    private SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor edit(Context context, String name) {
        return getPrefs(context, name).edit();
    }

    public static PreferenceManager getInstance() {
        return instance;
    }

    public void putInt(Context context, String prefName, String key, int value) {
        Log.d("key=" + key + ", value=" + value);
        edit(context, prefName).putInt(key, value).apply();
    }

    public int getInt(Context context, String prefName, String key, int defaultValue) {
        // A null or empty key returns the default without opening the file.
        if (TextUtils.isEmpty(key)) return defaultValue;
        int value = getPrefs(context, prefName).getInt(key, defaultValue);
        Log.d("key=" + key + ", value=" + value);
        return value;
    }

    /**
     * Example: prefID 7 adds "7" to the "ids" set and stores the value under "value7" in the file
     * named prefKey, both in one apply.
     */
    public void putInt(Context context, String prefKey, int prefID, int value) {
        Log.d("id=" + prefID + ", value=" + value);
        SharedPreferences.Editor editor = edit(context, prefKey);
        Set<String> ids = getPrefs(context, prefKey).getStringSet("ids", new HashSet<>());
        ids.add(Integer.toString(prefID));
        editor.putStringSet("ids", ids);
        editor.putInt(keyForId(prefID), value);
        editor.apply();
    }

    /**
     * Missing keys read as 0.
     */
    public int getInt(Context context, String prefKey, String key) {
        return getInt(context, prefKey, key, 0);
    }

    /**
     * Maps a numeric ID to its value key, so 12 becomes "value12".
     */
    private String keyForId(int prefKey) {
        return valueKey(Integer.toString(prefKey));
    }

    private String valueKey(final String key) {
        return "value" + key;
    }

    public int getInt(Context context, String key, int defaultValue) {
        return getInt(context, context.getPackageName(), key, defaultValue);
    }

    public void putInt(Context context, String key, int value) {
        putInt(context, context.getPackageName(), key, value);
    }

    public void putString(Context context, String prefName, String key, String value) {
        Log.d("key=" + key + ", value=" + value);
        edit(context, prefName).putString(key, value).apply();
    }

    @NonNull
    public String getString(Context context, String prefName, String key, String defaultValue) {
        // A null key skips the read and returns defaultValue unchanged.
        if (key != null) defaultValue = getPrefs(context, prefName).getString(key, defaultValue);
        Log.d("key=" + key + ", value=" + defaultValue);
        return defaultValue;
    }

    @NonNull
    public String getString(Context context, String prefName, int id) {
        Log.d("id=" + id);
        Set<String> ids = getPrefs(context, prefName).getStringSet("ids", new HashSet<>());
        if (id == -1) return "";
        if (ids.size() == 0) {
            Log.w("ids size is 0");
            return "";
        }
        for (String prefID : ids) {
            Log.i("prefID=" + prefID);
            if (id == Integer.parseInt(prefID)) {
                // Read as an object, so a value stored by the ID-keyed putInt comes back as text.
                final Object stored = getPrefs(context, prefName).getAll().get(valueKey(prefID));
                final String value = stored == null ? "" : String.valueOf(stored);
                Log.i("value=" + value);
                return value;
            }
        }
        return "";
    }

    public void putString(Context context, String key, String value) {
        putString(context, context.getPackageName(), key, value);
    }

    @NonNull
    public String getString(Context context, String key, String defaultValue) {
        return getString(context, context.getPackageName(), key, defaultValue);
    }

    public void remove(Context context, String prefName, String key) {
        Log.d("key=" + key);
        edit(context, prefName).remove(key).apply();
    }

    /**
     * Example: with stored ids {1, 2}, removing {1} deletes "value1" and leaves ids {2}. Removing
     * {1, 2} matches the whole set and empties the file. IDs not in the stored set are ignored.
     */
    public void remove(Context context, String prefName, HashSet<Integer> ids) {
        Log.d("ids size=" + ids.size());
        // A copy, because the set that getStringSet returns must not be changed in place.
        Set<String> idSet = new HashSet<>(getPrefs(context, prefName).getStringSet("ids", new HashSet<>()));
        SharedPreferences.Editor editor = edit(context, prefName);
        HashSet<String> removeSet = new HashSet<>();
        for (int id : ids) removeSet.add(Integer.toString(id));
        // Removing exactly the stored IDs clears every key in the file, not only ID entries.
        if (removeSet.equals(idSet)) {
            idSet.clear();
            editor.clear();
            editor.apply();
        } else {
            for (int id: ids) {
                String prefID = Integer.toString(id);
                if (idSet.contains(prefID)) {
                    idSet.remove(prefID);
                    editor.remove(valueKey(prefID));
                }
            }
            editor.putStringSet("ids", idSet);
            editor.apply();
        }
    }

    public void putStringSet(Context context, String prefName, String key, Set<String> value) {
        edit(context, prefName).putStringSet(key, value).apply();
    }

    /**
     * Any exception yields the default, for example a ClassCastException when the key holds a
     * non-set value.
     */
    public Set<String> getStringSet(Context context, String prefName, String key, Set<String> defaultValue) {
        try {
            return getPrefs(context, prefName).getStringSet(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return getStringSet(context, context.getPackageName(), key, defaultValue);
    }

    public void putStringSet(Context context, String key, Set<String> value) {
        putStringSet(context, context.getPackageName(), key, value);
    }

    public void putStringSet(Context context, String key, ArrayList<String> list) {
        putStringSet(context, context.getPackageName(), key, list);
    }

    /**
     * Despite the name, the list is stored as a JSON array string under key, keeping its order and
     * duplicates. An empty list writes null, which removes the key. Because the value is a string,
     * getStringSet on this key hits its catch and returns the default.
     */
    public void putStringSet(Context context, String prefName, String key, ArrayList<String> list) {
        SharedPreferences.Editor editor = edit(context, prefName);
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(list.get(i));
        }
        if (!list.isEmpty()) {
            editor.putString(key, array.toString());
        } else {
            editor.putString(key,null);
        }
        editor.apply();
    }

    public void putBoolean(Context context, String prefName, String key, boolean value) {
        Log.d("key=" + key + ", value=" + value);
        edit(context, prefName).putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String prefName, String key, boolean defaultValue) {
        boolean value = getPrefs(context, prefName).getBoolean(key, defaultValue);
        Log.d("key=" + key + ", value=" + value);
        return value;
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, context.getPackageName(), key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, context.getPackageName(), key, value);
    }

    /**
     * Removes every key in the named file, including any ID-keyed entries and their "ids" set.
     */
    public void clear(Context context, String prefName) {
        edit(context, prefName).clear().apply();
    }

    public void delete(Context context, String key) {
        remove(context, key);
    }

    public void remove(Context context, String key) {
        remove(context, context.getPackageName(), key);
    }

    public Map<String, ?> getAll(Context context, String prefName) {
        return getPrefs(context, prefName).getAll();
    }

    public boolean isContain(Context context, String prefName, String key) {
        return getPrefs(context, prefName).contains(key);
    }

}
