/*
 * Stores and reads a first-launch flag in the private easyhtml-welcome SharedPreferences file; the
 * flag reads true until setFirstTimeLaunch stores a value.
 */
package ak.andro.easyhtml.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomePrefs {

    Context context;
    SharedPreferences prefs;

    SharedPreferences.Editor editor;
    // shared pref mode
    int PRIVATE_MODE = 0;

    public WelcomePrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("easyhtml-welcome", PRIVATE_MODE);
        editor = prefs.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch2", isFirstTime);
        // commit writes synchronously and returns a result, which is ignored here.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean("IsFirstTimeLaunch2", true);
    }
}
