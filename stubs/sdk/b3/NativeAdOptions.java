package b3;

/** Stand-in for the Google Mobile Ads SDK's NativeAdOptions under its half-renamed name b3.NativeAdOptions (Builder.a() = build()). */
public final class NativeAdOptions {
    public static final class Builder {
        public Builder setVideoOptions(z2.VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions a() {
            return new NativeAdOptions();
        }
    }
}
