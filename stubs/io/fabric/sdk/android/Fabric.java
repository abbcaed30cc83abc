package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-report kit's starter. No crash reports are sent here:
 * starting it only keeps the kits that the app hands in.
 */
public class Fabric {
    static Object[] kits = new Object[0];

    public static void with(Context context, Object... startedKits) {
        kits = startedKits;
    }
}
