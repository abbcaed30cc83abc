/*
 * Casts the row's root view to UnifiedNativeAdView, so the inflated layout's root must be that
 * type. Each asset view is registered once, when the holder is built. Binding code then only fills
 * the ad through getAdView.
 */
package ak.andro.easyhtml.ads;

import ak.andro.easyhtml.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Holds an ad row inflated from ad_unified, with the ad view told which view shows each asset.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    private UnifiedNativeAdView adView;

    public NativeAdViewHolder(View view) {
        super(view);
        // A row whose root is not a UnifiedNativeAdView throws ClassCastException here.
        adView = (UnifiedNativeAdView) view;
        // Registering each child tells the ad view which view shows which asset of the ad.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
