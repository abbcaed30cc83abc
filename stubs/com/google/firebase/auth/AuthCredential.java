package com.google.firebase.auth;

/**
 * Stand-in for the cloud sign-in service's credential.
 */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
