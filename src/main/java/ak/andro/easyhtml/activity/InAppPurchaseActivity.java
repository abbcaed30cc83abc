/*
 * Hosts the remove-ads flow in one frame. It opens on the purchase fragment and switches between
 * sign-in and purchase fragments as the sign-in callback reports a user or none. Activity results
 * are passed on to every attached fragment, so a flow a fragment started gets its result there.
 */
package ak.andro.easyhtml.activity;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.fragment2.AcquireFragment;
import ak.andro.easyhtml.fragment.SignInFragment;
import ak.andro.logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class InAppPurchaseActivity extends BaseActivity implements SignInFragment.OnSignInListener {

    /**
     * Used as the log tag when the signed-in user's details are logged.
     */
    private static String TAG = InAppPurchaseActivity.class.getCanonicalName();
    Context context;
    AppCompatActivity delegate;


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_remove_ads);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Replace rather than add, so exactly one fragment occupies frameLayout after each switch.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onSignIn(com.google.firebase.auth.FirebaseUser user) {
        Fragment fragment;
        // A null user means no one is signed in, so the sign-in fragment is shown; any user leads
        // to the purchase fragment.
        if (user != null) {
            Logger.logError(TAG, user.getDisplayName() + " / " + user.getEmail() + " / " + user.getUid() + " / " + user.getPhotoUrl());
            fragment = AcquireFragment.newInstance();
        } else {
            fragment = SignInFragment.newInstance();
        }

        showFragment(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("sign", ":" + requestCode);
        // The activity receives results for requests its fragments started, so each fragment gets
        // the call and decides whether the request code is its own.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_in_app_purchase);
        delegate = this;
        context = this;


        setupToolbar();

        showFragment(AcquireFragment.newInstance());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. Every item returns true, so no selection reaches the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
