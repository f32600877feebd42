package ads;

/** Stand-in for the Google Mobile Ads SDK's AdRequest (renamed package ads); its builder is named both Builder and AdRequestBuilder. */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    public static final class AdRequestBuilder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
