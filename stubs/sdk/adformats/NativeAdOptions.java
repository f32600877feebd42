package adformats;

/** Stand-in for the Google Mobile Ads SDK's NativeAdOptions (renamed package adformats). */
public final class NativeAdOptions {
    public static final class Builder {
        public Builder setVideoOptions(ads.VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
