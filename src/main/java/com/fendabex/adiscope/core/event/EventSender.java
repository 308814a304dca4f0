/*
 * Sends a named request to the ad server as a POST of a bundle's values under /v1/, through
 * NetworkService's shared client. It only logs a warning when the server answers with a failing
 * status or the call throws; nothing is reported back to the caller.
 */
package com.fendabex.adiscope.core.event;

import android.os.Bundle;

import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.network.NetworkService;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

/**
 * Posts a request that the ad server acts on, such as requestVideoReward, with the bundle's values.
 */
public class EventSender {
    private static final EventSender instance = new EventSender();

    public static EventSender getInstance() {
        return instance;
    }

    public void send(final String request, Bundle bundle) {
        // This callback runs on the main thread, and failures here are logged but never rethrown.
        NetworkService.client().execute(NetworkService.requestBuilder().buildPost("/v1/" + request, bundle), new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> executor, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.warn("Fail to send " + request + ". response.code() : " + response.code());
                }
            }

            @Override
            public void onFailure(Executor<Void> executor, Throwable throwable) {
                Logger.warn("Fail to send " + request + " : " + throwable);
            }
        });
    }
}
