/*
 * Stand-in for Google Sign-In's GoogleSignInAccount, which can't be had here: a Google account
 * signed in on the device.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
