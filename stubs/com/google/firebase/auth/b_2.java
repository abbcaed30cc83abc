package com.google.firebase.auth;

/**
 * Stand-in for the cloud sign-in service's credential.
 */
public class b_2 {
    final String idToken;

    b_2(String idToken) {
        this.idToken = idToken;
    }
}
