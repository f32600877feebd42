package ads;

import android.app.Activity;

/**
 * Stand-in for the ad piece the home screen asks whether to show a full-screen ad on start. No
 * type of the Google Mobile Ads SDK has these members, so it keeps the app's own name. No ad
 * service is reached: shouldShow() is false and show() does nothing.
 */
public final class AdManager {
    public AdManager(Activity activity) {
    }

    public boolean shouldShow() {
        return false;
    }

    public void show() {
    }
}
