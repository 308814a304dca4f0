/*
 * Stand-in for Play services' GoogleApiClient, which can't be had here: only its listener for a
 * failed connection to the Play services app.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
