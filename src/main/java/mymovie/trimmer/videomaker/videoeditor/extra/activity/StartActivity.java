package mymovie.trimmer.videomaker.videoeditor.extra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import config.AdConfig;

import mymovie.trimmer.videomaker.videoeditor.R;

/**
 * Splash screen. It loads the cached ad config, fetches a fresh one, and moves on to SecondStartActivity
 * after a 3-second delay. That happens when there is no network, when the "user" snapshot has no data
 * or the read fails, or when the interstitial listener fires onAdFailedToLoad or onAdLoaded.
 */
public class StartActivity extends Activity {
    /**
     * Shared with SecondStartActivity. onCreate replaces it with the cached values, and the "user"
     * snapshot replaces it again when one arrives.
     */
    public static AdConfig adConfig = new AdConfig();
    public DatabaseReference databaseReference;
    public FirebaseDatabase firebaseDatabase;
    public InterstitialAd interstitialAd;

    /**
     * Builds a new interstitial but does not load it.
     */
    public static void createInterstitial(StartActivity splash, Context context) {
        splash.createInterstitial(context);
    }

    public static void showInterstitialFromCallback(StartActivity splashActivity) {
        splashActivity.showInterstitial();
    }

    /**
     * Does nothing until createInterstitial has run, which happens only after a remote snapshot
     * arrives.
     */
    public final void loadInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

    }

    public final void showInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; a later call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        // The cached values are read first, so adConfig holds the last saved ids even if the fetch
        // never answers. On a first run every field is "".
        adConfig = loadCachedAdConfig();
        // When online, no timer is set here. Leaving this screen then depends on the snapshot
        // listener: the interstitial callbacks with data, a timer without.
        fetchAdConfig();
        // Without a connection no ad is loaded, so move on after a delay.
        if (!isNetworkAvailable(this)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent mainIntent = new Intent(StartActivity.this, SecondStartActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, 3000);
        }
    }

    /**
     * Back is ignored, so this screen can only be left through the scheduled move to SecondStartActivity.
     */
    @Override
    public void onBackPressed() {
    }

    public static void loadInterstitial(StartActivity splash) {
        splash.loadInterstitial();
    }

    /**
     * Returns false when there is no active network or it is not connected. getActiveNetworkInfo
     * needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public final void fetchAdConfig() {
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();

        FirebaseAnalytics.getInstance(this);

        // This listener is the only place adConfig is replaced from the network. When the snapshot
        // does not exist, or on error, adConfig keeps the cached values, no interstitial is created, and
        // the screen moves on after the same delay as offline.
        databaseReference.child("user").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    adConfig = snapshot.getValue(AdConfig.class);
                    // The ids are saved before use, so the next launch starts from them. MobileAds
                    // is given the app id before the interstitial is created and loaded.
                    saveAdConfig(adConfig);
                    MobileAds.initialize(StartActivity.this, adConfig.getAdMobAppID());
                    createInterstitial(StartActivity.this);
                    loadInterstitial(StartActivity.this);
                } else {
                    moveOnLater();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                moveOnLater();
            }
        });
    }

    /**
     * Moves on to SecondStartActivity after 3000 ms, for an online start that has no interstitial.
     */
    public final void moveOnLater() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(StartActivity.this, SecondStartActivity.class));
                finish();
            }
        }, 3000);
    }

    /**
     * Each missing key gives "". The key names must match saveAdConfig exactly, or saved values
     * are never read back.
     */
    public AdConfig loadCachedAdConfig() {
        AdConfig adConfig = new AdConfig();
        SharedPreferences prefs = getSharedPreferences("admodel", MODE_PRIVATE);
        adConfig.setAdMobAppID(prefs.getString("adMobAppID", ""));
        adConfig.setAdMobInter(prefs.getString("adMobInter", ""));
        adConfig.setAdMobBanner(prefs.getString("adMobBanner", ""));
        adConfig.setAdMobNative(prefs.getString("adMobNative", ""));
        adConfig.setFbInter(prefs.getString("fbInter", ""));
        adConfig.setFbBanner(prefs.getString("fbBanner", ""));
        adConfig.setFbNative(prefs.getString("fbNative", ""));
        adConfig.setFbNativeBanner(prefs.getString("fbNativeBanner", ""));
        adConfig.setPrivacy(prefs.getString("privacy", ""));
        adConfig.setMoreapps(prefs.getString("moreapps", ""));
        return adConfig;
    }

    /**
     * Replaces any earlier interstitial. Both onAdFailedToLoad and onAdLoaded schedule the move to
     * SecondStartActivity after 3000 ms. onAdLoaded also calls showInterstitial after starting SecondStartActivity and before
     * finishing.
     */
    public final void createInterstitial(final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent mainIntent = new Intent(StartActivity.this, SecondStartActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }, 3000);
            }

            public void onAdClosed() {
                super.onAdClosed();
            }

            public void onAdOpened() {
                super.onAdOpened();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent mainIntent = new Intent(StartActivity.this, SecondStartActivity.class);
                        startActivity(mainIntent);
                        showInterstitialFromCallback(StartActivity.this);
                        finish();
                    }
                }, 3000);

            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * commit writes synchronously on the calling thread. The keys must stay in step with
     * loadCachedAdConfig.
     */
    @SuppressLint({"ApplySharedPref"})
    public void saveAdConfig(AdConfig newConfig) {
        SharedPreferences.Editor editor = getSharedPreferences("admodel", MODE_PRIVATE).edit();
        editor.putString("adMobAppID", newConfig.getAdMobAppID());
        editor.putString("adMobInter", newConfig.getAdMobInter());
        editor.putString("adMobBanner", newConfig.getAdMobBanner());
        editor.putString("adMobNative", newConfig.getAdMobNative());
        editor.putString("fbInter", newConfig.getFbInter());
        editor.putString("fbBanner", newConfig.getFbBanner());
        editor.putString("fbNative", newConfig.getFbNative());
        editor.putString("fbNativeBanner", newConfig.getFbNativeBanner());
        editor.putString("privacy", newConfig.getPrivacy());
        editor.putString("moreapps", newConfig.getMoreapps());
        editor.commit();
    }
}
