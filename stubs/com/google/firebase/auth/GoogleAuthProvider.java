package com.google.firebase.auth;

/**
 * Stand-in for the cloud sign-in service's provider of credentials from a sign-in account's token.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
