package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's VideoOptions and its Builder. */
public final class VideoOptions {
    public static final class Builder {
        /**
         * The flag is dropped here, unlike the real builder.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
