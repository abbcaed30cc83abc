/*
 * Shows long-duration snackbars anchored on the activity's content root, either in the default
 * style or tinted by type. showTypedSnackbar maps the type to a background color and applies it
 * through tintSnackbar. tintSnackbar tolerates a null snackbar and returns it unchanged.
 */
package ak.andro.snackbar;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    public enum SnackbarType {
        Alert,
        Success,
        Info
    }

    private static View getSnackbarView(final Snackbar snackbar) {
        if (snackbar != null) {
            return snackbar.getView();
        }
        return null;
    }

    private static Snackbar tintSnackbar(final Snackbar snackbar, int color) {
        final View sbView = getSnackbarView(snackbar);
        if (sbView != null) {
            sbView.setBackgroundColor(color);
        }
        return snackbar;
    }

    public static void showSnackbar(final Activity activity, String strText) {
        // android.R.id.content is the activity's content frame, so no caller-supplied view is
        // needed.
        View view = activity.findViewById(android.R.id.content);
        Snackbar.make(view, strText, Snackbar.LENGTH_LONG).show();
    }

    public static void showTypedSnackbar(final Activity activity, String strText, SnackbarType snackbarType) {
        View view = activity.findViewById(android.R.id.content);
        // The switch covers all three constants, so this black start value is replaced on every
        // call. A null type throws at the switch.
        int snackColor = 0xff000000;
        switch (snackbarType) {
            case Alert:
                snackColor = 0xfff23f19;
                break;
            case Success:
                snackColor = 0xff53b808;
                break;
            case Info:
                snackColor = 0xfff1c40f;
                break;
        }
        Snackbar snackbar = Snackbar.make(view, strText, Snackbar.LENGTH_LONG);
        tintSnackbar(snackbar, snackColor).show();
    }
}
