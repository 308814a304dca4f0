/*
 * Stand-in for the AdMob SDK's MobileAds; Google's ad network can't be had here. Its state is the
 * ad unit ids it has ads for, set by a test or the example: a load of any other id fails with no
 * fill. Initialization completes asynchronously on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MobileAds {
    /** The ad unit ids that have ads to serve. */
    public static final Set<String> servedAdUnitIds = ConcurrentHashMap.newKeySet();

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** Applies to every later request. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
