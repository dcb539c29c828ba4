/*
 * Stand-in for the ads SDK's request, which is not served here and is not rebuilt: the builder
 * takes the test devices and builds a request that asks for nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        /**
         * Ignores the id, unlike the SDK's builder, which records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
