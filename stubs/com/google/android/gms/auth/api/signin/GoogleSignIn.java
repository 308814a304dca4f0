/*
 * Stand-in for Google Sign-In's GoogleSignIn, which can't be had here: the entry to Google's
 * sign-in service on the device. It keeps the account signed in on the device.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    /**
     * The account signed in on the device, or null when none is. Tests and the example set it;
     * a sign-out clears it.
     */
    public static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
