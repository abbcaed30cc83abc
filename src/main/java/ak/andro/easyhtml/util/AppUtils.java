/*
 * Small app-wide helpers that build ad requests, open links in another app, and read the ad-free
 * and theme settings from preferences.
 */
package ak.andro.easyhtml.util;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.preferences.PrefsHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.ads.AdRequest;

public class AppUtils {

    /**
     * Registers a fixed set of test device ids, so those devices get test ads.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().addTestDevice("D754398EBADBEA4CB95EE471E1B33D15").addTestDevice("56905436857FA445B434FAA07D2F6AE4").
                addTestDevice("A4E17CFDF261FFD904F4BDD03FC7C4AB").addTestDevice("3221E31390C2F7F7F733993431A361F1").
                addTestDevice("D72B527E9DA18A4828728654B0C30291").addTestDevice("0B4FA0F9672018956432F81E71A598DF").
                addTestDevice("CADF90495A7D14A3C697F344F39396EF").addTestDevice("BC57D8BDD7C0ADE0AF2AC95D0A854F85").
                build();
    }

    public static void openUrl(Activity activity, String url) {
        // With no app to handle the view Intent, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isAdFree(Context context) {
        String adFree = PrefsHelper.getString2(context, "AD_FREE_DURATION_KEY");
        // The stored value is an expiry time in milliseconds: 1600 stored with a clock of 1500 is
        // ad-free, and 1400 is not. Non-numeric text throws.
        return adFree != null && Long.valueOf(adFree) > System.currentTimeMillis();
    }

    public static boolean isDarkThemeEnabled(Context context) {
        // The preference holds a theme style resource id.
        return PrefsHelper.getInt2(context, "DARK_THEME_KEY") == R.style.DarkTheme;
    }
}
