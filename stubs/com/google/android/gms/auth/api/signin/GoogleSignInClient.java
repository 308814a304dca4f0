/*
 * Stand-in for Google Sign-In's GoogleSignInClient, which can't be had here: signs the device's
 * account in and out through GoogleSignIn's state. Its tasks complete on the main thread.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Gives the signed-in account without asking the user; fails when none is signed in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(() -> {
            if (GoogleSignIn.signedInAccount == null) {
                throw new Exception("Sign-in required: no account is signed in");
            }
            return GoogleSignIn.signedInAccount;
        });
    }

    public Task<Void> signOut() {
        return new Task<>(() -> {
            GoogleSignIn.signedInAccount = null;
            return null;
        });
    }
}
