package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ad service's native ad types. No ad is ever served here.
 */
public class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
