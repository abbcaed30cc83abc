package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the cloud sign-in service, one per process: a credential of a known account signs
 * that account in.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in with a credential. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.forIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new IllegalArgumentException("Unknown credential"));
        }
        currentUser = new FirebaseUser(account.getId(), account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
        return Tasks.forResult(new AuthResult());
    }
}
