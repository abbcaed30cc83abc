package xyz.dev_juyoung.cropicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the image picker library (its gallery screen is not rebuilt): starts a pick of
 * images for request code 3641. The picked images come back as a list of
 * xyz.dev_juyoung.cropicker.a.b_2 under the extra "xyz.dev_juyoung.cropicker.Results".
 */
public class b_2 {
    public static final int REQUEST_CODE = 3641;
    private final Activity activity;
    private a_2 options = new a_2();

    private b_2(Activity activity) {
        this.activity = activity;
    }

    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /** Takes the options. */
    public b_2 a(a_2 options) {
        this.options = options;
        return this;
    }

    /** Starts the pick. */
    public void a() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.limit > 1);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The picker's options. */
    public static class a_2 {
        int limit = 1;
        int mode;

        /** How many images may be picked. */
        public a_2 a(int limit) {
            this.limit = limit;
            return this;
        }

        /** The picker's display mode. */
        public a_2 b(int mode) {
            this.mode = mode;
            return this;
        }
    }
}
