/*
 * Static wrapper over one private SharedPreferences file. init must run before any other method,
 * since each of them uses preferences. Values are strings, and a missing key reads as null.
 */
package cn.selmeza.common;

import android.content.Context;
import android.content.SharedPreferences;

/** The game's small key-value store, kept across starts. */
public final class HFLocalStorage {
    private static SharedPreferences preferences;

    private HFLocalStorage() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("hf_local_storage", Context.MODE_PRIVATE);
    }

    public static String getItem(String key) {
        return preferences.getString(key, null);
    }

    public static void setItem(String key, String value) {
        // apply writes to disk in the background, but the next getItem sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public static void removeItem(String key) {
        preferences.edit().remove(key).apply();
    }
}
