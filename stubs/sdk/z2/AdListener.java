package z2;

/** Stand-in for the Google Mobile Ads SDK's AdListener under its half-renamed name z2.AdListener. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
