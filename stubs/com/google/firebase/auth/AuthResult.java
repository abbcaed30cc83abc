package com.google.firebase.auth;

/**
 * Stand-in for the cloud sign-in service's result of a sign-in.
 */
public class AuthResult {
}
