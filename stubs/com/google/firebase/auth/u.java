package com.google.firebase.auth;

/**
 * Stand-in for the cloud sign-in service's provider of credentials from a sign-in account's token.
 */
public class u {

    public static b_2 a(String idToken, String accessToken) {
        return new b_2(idToken);
    }
}
