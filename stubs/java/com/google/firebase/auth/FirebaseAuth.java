/* Stand-in for the Firebase Authentication SDK (not served by any registry): only the members this app calls. */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Every sign-in succeeds at once; the in-memory database does not check who is signed in. The
 * SDK's task result (an AuthResult) is left out, as the app does not read it.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<Void> signInWithEmailAndPassword(String email, String password) {
        Log.d("FirebaseAuth", "Signed in as " + email);
        return Tasks.forResult(null);
    }
}
