/*
 * Stores every value as a string in one SharedPreferences file, with ints as decimal text and
 * booleans as "1" or "0", and the typed getters parse them back. initDataStore must run first,
 * because every other method uses S_STORAGE.
 */
package com.ralviza.api;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalData {

    public static SharedPreferences S_STORAGE;

    public static void initDataStore(Context context) {
        S_STORAGE = context.getSharedPreferences("zplay_data", 0);
    }

    public static void storeString(String key, String value) {
        // commit writes synchronously before it returns.
        S_STORAGE.edit().putString(key, value).commit();
    }

    public static void storeInt(String key, int value) {
        storeString(key, "" + value);
    }

    public static void storeBoolean(String key, Boolean value) {
        storeString(key, value ? "1" : "0");
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        // A stored empty string counts as missing, so the default comes back for it just as for an
        // absent key.
        if (!S_STORAGE.getString(key, "").equals("")) {
            return S_STORAGE.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, Boolean defaultValue) {
        // A missing key with default true reads "1" and yields true, and a stored "0" yields
        // false.
        return getString(key, defaultValue ? "1" : "0").equals("1");
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        // A stored value that is not decimal text makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(key, "" + defaultValue));
    }
}
