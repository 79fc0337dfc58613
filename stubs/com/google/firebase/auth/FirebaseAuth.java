// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): a sign-in service that can't be
// had here. A user is always signed in: the seed's user (SEED_UID, user_info/seedUser01 in
// firebase-seed.json) unless -Drecelery.uid names another; it is read on every call, so a test can
// act as one user, then as another.
package com.google.firebase.auth;

public class FirebaseAuth {
    public static final String SEED_UID = "seedUser01";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        // Never null here, unlike Firebase, which gives null when signed out.
        return new FirebaseUser(System.getProperty("recelery.uid", SEED_UID));
    }
}
