package ads;

/** Stand-in for the Google Mobile Ads SDK's VideoOptions (renamed package ads). */
public final class VideoOptions {
    public static final class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
