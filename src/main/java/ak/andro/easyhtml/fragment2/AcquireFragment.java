/*
 * Buy launches a billing purchase of "remove_ads_30_days". When the listener reports success, it
 * stores now plus 30 days in preferences and shows a success snackbar; a failure only shows an
 * alert. Account casts the host activity to SignInFragment.OnSignInListener, so the host must
 * implement it.
 */
package ak.andro.easyhtml.fragment2;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.fragment.SignInFragment;
import ak.andro.easyhtml.preferences.PrefsHelper;
import ak.andro.snackbar.SnackbarHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;

/**
 * The remove-ads screen: Buy asks billing for 30 ad-free days and stores their expiry as
 * AD_FREE_DURATION_KEY (epoch ms); Account hands the host onSignIn(null), which shows sign-in.
 */
public class AcquireFragment extends Fragment implements View.OnClickListener {
    /**
     * A long, so the millisecond product below is computed in long arithmetic.
     */
    static final long AD_FREE_DAYS = 30;
    BillingClient billingClient = new BillingClient();

    public static AcquireFragment newInstance() {
        return new AcquireFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acquire, container, false);
        view.findViewById(R.id.buy_button).setOnClickListener(this);
        view.findViewById(R.id.account_button).setOnClickListener(this);
        return view;
    }

    private void buy() {
        billingClient.launchPurchase("remove_ads_30_days", new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseResult(boolean purchased) {
                if (purchased) {
                    // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, more than int's 2,147,483,647,
                    // which is why AD_FREE_DAYS is a long.
                    long expiry = System.currentTimeMillis() + AD_FREE_DAYS * 24 * 60 * 60 * 1000;
                    // The expiry is stored as a decimal string, not as a long preference.
                    PrefsHelper.putString(getContext(), "AD_FREE_DURATION_KEY", String.valueOf(expiry));
                    SnackbarHelper.showTypedSnackbar(getActivity(), "Ads removed for " + AD_FREE_DAYS + " days",
                            SnackbarHelper.SnackbarType.Success);
                } else {
                    SnackbarHelper.showTypedSnackbar(getActivity(), "The purchase was not completed",
                            SnackbarHelper.SnackbarType.Alert);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id picks the action.
        if (v.getId() == R.id.buy_button) {
            buy();
        } else if (v.getId() == R.id.account_button) {
            ((SignInFragment.OnSignInListener) getActivity()).onSignIn(null);
        }
    }
}
