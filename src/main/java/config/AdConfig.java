/*
 * A bean of ten string fields with a getter and setter each. It is filled one field at a time and
 * read by screens through a shared instance.
 */
package config;

/**
 * The ad ids and links the splash loads (cached in the "admodel" preferences, fetched from the
 * "user" node of the database) and every screen reads through StartActivity.adConfig.
 */
public class AdConfig {
    /**
     * Every field starts null, so a getter called before its setter returns null.
     */
    private String adMobAppID;
    private String adMobInter;
    private String adMobBanner;
    private String adMobNative;
    /**
     * The fb fields mirror the AdMob ids for interstitial, banner and native, plus a native-banner
     * id that has no AdMob counterpart.
     */
    private String fbInter;
    private String fbBanner;
    private String fbNative;
    private String fbNativeBanner;
    /**
     * privacy and moreapps hold links rather than ad ids; nothing here checks their form.
     */
    private String privacy;
    private String moreapps;

    public String getAdMobAppID() {
        return adMobAppID;
    }

    public void setAdMobAppID(String adMobAppID) {
        this.adMobAppID = adMobAppID;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public void setAdMobInter(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public String getAdMobNative() {
        return adMobNative;
    }

    public void setAdMobNative(String adMobNative) {
        this.adMobNative = adMobNative;
    }

    public String getFbInter() {
        return fbInter;
    }

    public void setFbInter(String fbInter) {
        this.fbInter = fbInter;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public void setFbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }

    public String getFbNative() {
        return fbNative;
    }

    public void setFbNative(String fbNative) {
        this.fbNative = fbNative;
    }

    public String getFbNativeBanner() {
        return fbNativeBanner;
    }

    public void setFbNativeBanner(String fbNativeBanner) {
        this.fbNativeBanner = fbNativeBanner;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getMoreapps() {
        return moreapps;
    }

    public void setMoreapps(String moreapps) {
        this.moreapps = moreapps;
    }
}
