/*
 * Sets up the Firebase auth instance, a Google sign-in client and an interstitial ad in onCreate.
 * Subclasses must call super.onCreate before they use auth, signInClient or showInterstitialAd.
 * Both ad methods check AppUtils.isAdFree on every call, so a purchase takes effect without
 * restarting the screen. The two logging helpers only pass their arguments on to Logger.logInfo.
 */
package ak.andro.easyhtml.activity;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.util.AppUtils;
import ak.andro.logging.Logger;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Shared by the app's screens: the sign-in clients, the keyboard, logging of what the user picks,
 * and the ads, which ad-free users never get.
 */
public class BaseActivity extends AppCompatActivity {
    public FirebaseAuth auth;
    public GoogleSignInClient signInClient;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        signInClient = new GoogleSignInClient();
        // The interstitial starts loading as soon as the screen is created, so it has time to be
        // ready before a later showInterstitialAd call.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(AppUtils.buildAdRequest());
    }

    public void hideKeyboard() {
        // When no view has focus there is no window token to hide the keyboard from, so the call
        // does nothing.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void logSelection(String screen) {
        Logger.logInfo("Screen", screen);
    }

    public void logContentSelection(String contentType, String item) {
        Logger.logInfo(contentType, item);
    }

    public void loadBannerAd(String unitId) {
        if (AppUtils.isAdFree(this)) {
            return;
        }
        // The calling screen's layout must contain adViewContainer; ad-free users return before
        // this lookup, so only their layouts may lack it.
        FrameLayout container = findViewById(R.id.adViewContainer);
        AdView adView = new AdView(this);
        adView.setAdUnitId(unitId);
        // Clearing the container first means a second call replaces the banner instead of stacking
        // a new one under it.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(AppUtils.buildAdRequest());
    }

    public void showInterstitialAd() {
        // If the ad begun in onCreate has not finished loading, the call does nothing and nothing
        // retries it later.
        if (!AppUtils.isAdFree(this) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
