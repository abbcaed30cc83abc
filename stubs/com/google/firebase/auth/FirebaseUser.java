package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for the cloud sign-in service's user.
 */
public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    FirebaseUser(String uid, String displayName, String email, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    /** The user id. */
    public String getUid() { return uid; }

    /** The display name. */
    public String getDisplayName() { return displayName; }

    /** The photo, or null when the user has none. */
    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }

    /** The email. */
    public String getEmail() { return email; }
}
