package z2;

/** Stand-in for the Google Mobile Ads SDK's VideoOptions under its half-renamed name z2.VideoOptions (Builder.a() = build()). */
public final class VideoOptions {
    public static final class Builder {
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
