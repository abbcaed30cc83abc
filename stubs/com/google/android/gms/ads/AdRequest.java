package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's request (AdRequest) and its builder. No ad is ever served here.
 */
public class c_2 {
    final List<String> testDevices;

    c_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        /** Adds a test device id. */
        public a_2 b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2(testDevices);
        }
    }
}
