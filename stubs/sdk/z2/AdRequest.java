package z2;

/** Stand-in for the Google Mobile Ads SDK's AdRequest under its half-renamed name z2.AdRequest (Builder.a() = build()). */
public final class AdRequest {
    public static final class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
