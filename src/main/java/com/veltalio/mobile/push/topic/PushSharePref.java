/*
 * Wraps one private SharedPreferences file, push_share_data, for the push code. put and get choose
 * the typed editor or getter from the runtime type of the value or default passed in. remove,
 * clear, icContains and getAll act on the same file. Writes go through apply, so they are
 * asynchronous, while reads see the in-memory values at once.
 */
package com.veltalio.mobile.push.topic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PushSharePref {
    /**
     * Every method opens this same file, so keys written by one caller are visible to all others.
     */
    public static final String FILE_NAME = "push_share_data";

    /**
     * Obj must be non-null: a value outside the five handled types, such as a Double, is stored as
     * its toString text, and null fails at that call.
     */
    public static void put(Context context, String key, Object Obj) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (Obj instanceof String) {
            editor.putString(key, (String) Obj);
        } else if (Obj instanceof Integer) {
            editor.putInt(key, (Integer) Obj);
        } else if (Obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) Obj);
        } else if (Obj instanceof Float) {
            editor.putFloat(key, (Float) Obj);
        } else if (Obj instanceof Long) {
            editor.putLong(key, (Long) Obj);
        } else {
            editor.putString(key, Obj.toString());
        }
        // apply queues the disk write without blocking, so a crash right after may lose it.
        editor.apply();
    }

    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean icContains(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }


    /**
     * The default's type decides both the getter and the returned type. For example, default 1
     * returns an Integer that callers cast, as setTopic does with (int). A default of any other
     * type, or null, returns null without reading. A stored value of a different type makes the
     * typed getter throw ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObj) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObj instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObj);
        }
        return null;
    }

    /**
     * Returns every key and value in the file; the map is not meant to be modified.
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }
}
