package ads;

/** Stand-in for the Google Mobile Ads SDK's AdListener under a second renamed name, ads.AdEventListener. */
public abstract class AdEventListener extends AdListener {
}
