// Stand-in for com.gang.glib.utils.SharedUtils: string settings kept in the app's SharedPreferences "glib".
package com.gang.glib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("glib", Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The saved value, "" when never saved. */
    public static String getData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void removeAllData(Context context) {
        prefs(context).edit().clear().apply();
    }
}
