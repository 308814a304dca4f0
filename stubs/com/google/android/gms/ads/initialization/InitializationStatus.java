/*
 * Stand-in for the AdMob SDK's InitializationStatus: handed to the listener once the SDK has
 * initialized.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
