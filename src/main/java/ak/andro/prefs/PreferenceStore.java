/*
 * Static helpers that read and write boolean and int values in one private SharedPreferences file.
 * The file is named after the app package plus a library suffix. Writes use commit, which saves
 * synchronously on the calling thread. Reads return false or 0 for a missing key.
 */
package ak.andro.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() +
                ".AK_LIBRARY", Context.MODE_PRIVATE);
    }

    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences settings = getPreferences(context);
        // The contains check returns the same value the default would. A key stored under another
        // type still throws ClassCastException below.
        if (!settings.contains(key))
            return false;
        return settings.getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences settings = getPreferences(context);
        if (!settings.contains(key))
            return 0;
        return settings.getInt(key, 0);
    }
}
