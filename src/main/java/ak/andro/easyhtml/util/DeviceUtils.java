/*
 * Reports whether the device counts as a tablet from a boolean resource.
 */
package ak.andro.easyhtml.util;

import ak.andro.easyhtml.R;

import android.content.Context;

public class DeviceUtils {

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
