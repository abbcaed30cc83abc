package b.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-report kit's starter (Fabric.with). No crash reports are sent here:
 * starting it only keeps the kits that the app hands in.
 */
public class c_2 {
    static Object[] kits = new Object[0];

    public static void a(Context context, Object... startedKits) {
        kits = startedKits;
    }
}
