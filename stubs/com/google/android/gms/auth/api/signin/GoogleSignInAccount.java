package com.google.android.gms.auth.api.signin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a signed-in account of the sign-in service. Its id token names it to the cloud
 * auth stand-in, which finds the account again through forIdToken.
 */
public class GoogleSignInAccount implements Serializable {
    /** The result Intent's extra that carries the account back from the sign-in screen. */
    public static final String EXTRA = "googleSignInAccount";
    private static final Map<String, GoogleSignInAccount> accounts = new HashMap<>();

    final String id;
    final String displayName;
    final String email;
    final String photoUrl;

    public GoogleSignInAccount(String id, String displayName, String email, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        accounts.put(getIdToken(), this);
    }

    /** The id token. */
    public String getIdToken() {
        return "token-" + id;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getEmail() { return email; }
    public String getPhotoUrl() { return photoUrl; }

    public static GoogleSignInAccount forIdToken(String idToken) {
        return accounts.get(idToken);
    }
}
