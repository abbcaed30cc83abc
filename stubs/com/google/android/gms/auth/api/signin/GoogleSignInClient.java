package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the sign-in service's client. Its sign-in Intent is answered by no screen here.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The Intent that starts the sign-in screen. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Signs out. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
