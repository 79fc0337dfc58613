// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth.FirebaseUser): the signed-in user of FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** A completed task with an ID token "token-<uid>" for this user. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored here; Firebase fetches a new token on true.
        return Tasks.forResult(new GetTokenResult("token-" + uid));
    }
}
