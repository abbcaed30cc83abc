/*
 * Shows either a Google sign-in or a sign-out button and turns a completed Google sign-in into a
 * Firebase sign-in. A click starts the Google sign-in intent from the host activity, and the
 * result must reach onActivityResult here, which takes the account and hands its ID token to
 * Firebase. On success the user id is saved to preferences, a Firestore user document is ensured,
 * the buttons flip and the host is told; on failure the host is told null. The host must be a
 * BaseActivity, which supplies the auth and signInClient objects used throughout.
 */
package ak.andro.easyhtml.fragment;

import ak.andro.easyhtml.R;
import ak.andro.easyhtml.activity.BaseActivity;
import ak.andro.easyhtml.cloud.ProjectBackup;
import ak.andro.easyhtml.preferences.PrefsHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Hosts must implement OnSignInListener. A sign-in result arrives only through onActivityResult(int, int,
 * Intent), keyed by RC_SIGN_IN.
 */
public class SignInFragment extends Fragment implements View.OnClickListener {
    private static String logTag = SignInFragment.class.getCanonicalName();
    /**
     * Request code for the sign-in intent. It must match the check in onActivityResult(int, int, Intent).
     */
    private static int RC_SIGN_IN = 203;
    SignInButton signInButton;
    Button signOutButton;
    /**
     * Holds the attached host context cast to OnSignInListener; notifyListener reads it.
     */
    private OnSignInListener listener;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    /**
     * Builds a Firebase credential from the Google ID token and signs in with it; the completion
     * listener is registered with the activity, so it is scoped to that activity's lifecycle.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        ((BaseActivity) getActivity()).auth
                .signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            FirebaseUser user = ((BaseActivity) getActivity()).auth.getCurrentUser();
                            // Stores the Firebase uid in preferences under USER_ID_KEY before the
                            // Firestore user document is ensured and before the host hears of the
                            // sign-in.
                            PrefsHelper.putString(getContext(),"USER_ID_KEY",user.getUid());
                            new ProjectBackup().ensureUserDocument(getContext(), FirebaseFirestore.getInstance(),user);
                            updateUi(user);
                            notifyListener(user);
                        } else {
                            // Needs a view with id main_layout in the layout found through getActivity().
                            // Without it, findViewById returns null.
                            Snackbar.make(getActivity().findViewById(R.id.main_layout), "Authentication Failed.", -1).show();
                            notifyListener(null);
                        }
                    }
                });
    }

    /**
     * Finds both buttons in the inflated layout and routes their clicks to onClick; the layout
     * must contain both ids, since the results are used without a null check.
     */
    private void bindViews(View view) {
        signInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        signInButton.setSize(1);
        signInButton.setOnClickListener(this);
        signOutButton = (Button) view.findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(this);
    }

    /**
     * Shows exactly one of the two buttons: sign-out when a user is signed in, sign-in when user
     * is null.
     */
    private void updateUi(FirebaseUser user) {
        if (user != null) {
            signOutButton.setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.GONE);
        } else {
            signOutButton.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the sign-in intent from the host's Google sign-in client; its result comes back tagged
     * with RC_SIGN_IN.
     */
    private void startSignIn() {
        Intent signInIntent = ((BaseActivity) getActivity()).signInClient.getSignInIntent();
        // Started through getActivity(), not this fragment, so the result goes there first. onActivityResult(int, int,
        // Intent) here only sees it if it is passed on.
        getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out only the Google sign-in client, then shows the sign-in button once the task
     * completes, whatever its outcome; the host listener is not called here.
     */
    private void signOut() {
        ((BaseActivity) getActivity()).signInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                updateUi(null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        bindViews(view);
        // Sets the initial button state from the user Firebase currently reports as signed in, or
        // null if there is none.
        updateUi(((BaseActivity) getActivity()).auth.getCurrentUser());
        return view;
    }

    /**
     * Handles only RC_SIGN_IN; any other request code just goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in did not succeed; that case is
                // only logged, so the host listener hears nothing.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.e(logTag, "Google sign in failed", e);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that is not an OnSignInListener throws at once instead of failing
        // later at notifyListener.
        if (context instanceof OnSignInListener) {
            listener = (OnSignInListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSignInListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void notifyListener(FirebaseUser user) {
        // listener is cleared in onDetach(), so auth results that arrive after that are dropped.
        if (listener != null) {
            listener.onSignIn(user);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and is ignored.
        switch (v.getId()) {
            case R.id.sign_in_button:
                startSignIn();
                break;
            case R.id.sign_out_button:
                signOut();
                break;
        }
    }

    public interface OnSignInListener {
        void onSignIn(FirebaseUser user);
    }
}
