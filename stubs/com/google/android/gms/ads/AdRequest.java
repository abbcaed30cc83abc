package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's request and its builder. No ad is ever served here.
 */
public class AdRequest {
    final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
