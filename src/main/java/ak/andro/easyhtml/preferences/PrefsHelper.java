/*
 * Every method opens the same file, named from the package name plus "_preferences", in private
 * mode. Getters fall back to null, 0 or false for missing keys. putString writes synchronously.
 */
package ak.andro.easyhtml.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one private preferences file. Missing keys read as null, 0 or false.
 */
public class PrefsHelper {

    private static SharedPreferences getPreferences(Context context) {
        // For package ak.andro.easyhtml this opens "ak.andro.easyhtml_preferences".
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString2(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static int getInt2(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static boolean getBoolean2(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk before returning, and its boolean result is ignored.
        getPreferences(context).edit().putString(key, value).commit();
    }
}
