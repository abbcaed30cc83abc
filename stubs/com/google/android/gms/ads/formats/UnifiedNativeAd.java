package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ad service's native ad. No ad is ever served here; one holds only a headline,
 * a body and a call to action, and has no icon, price, store, rating or advertiser.
 */
public class UnifiedNativeAd extends NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;

    public UnifiedNativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }
}
