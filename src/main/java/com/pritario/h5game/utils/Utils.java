/*
 * Stores and reads string values in one private SharedPreferences file.
 */
package com.pritario.h5game.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

    private static final String PREFS_NAME = "h5game_data";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk later, so a getData right
        // after sees the value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored under key.
     */
    public static String getData(Context context, String key) {
        // The "" default means a stored empty value can't be told apart from no value.
        return getPrefs(context).getString(key, "");
    }
}
