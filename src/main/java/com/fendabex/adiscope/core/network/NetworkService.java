/*
 * Builds and runs the SDK's requests to the ad server. RequestBuilder turns each call's arguments
 * into a parameter map, adds the media id from AdiscopeSession, and wraps the method, full URL,
 * params and response type in an Executor. Client runs that Executor on a thread pool and posts
 * the result, or the thrown error, back to the main looper. AdiscopeSession must be initialized
 * first, because create reads its app key and server URL.
 */
package com.fendabex.adiscope.core.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.adiscope.core.AdiscopeSession;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallInfo;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad server's requests: requestBuilder() makes them, client() runs them off the main thread
 * and calls back on it. The server's address is the adiscope_server_url setting.
 */
public class NetworkService {
    private static final RequestBuilder requestBuilder = new RequestBuilder();
    private static final Client client = new Client();

    public static RequestBuilder requestBuilder() {
        return requestBuilder;
    }

    public static Client client() {
        return client;
    }

    public static class RequestBuilder {

        /**
         * A fire-and-forget POST of a bundle's values, such as an analytics event or a request the
         * server acts on.
         */
        public Executor<Void> buildPost(String path, Bundle bundle) {
            // Values are copied with whatever type the bundle holds; a key whose value is null
            // stays in the map.
            Map<String, Object> params = new HashMap<>();
            for (String key : bundle.keySet()) {
                params.put(key, bundle.get(key));
            }
            return create("POST", path, params, Void.class);
        }

        /**
         * The media's networks and the networks each unit uses.
         */
        public Executor<MediaInfo> buildMediaInfo() {
            // A fresh mutable map is passed because create adds mediaId to it; an immutable empty
            // map would throw there.
            return create("GET", "/v1/mediaInfo", new HashMap<String, Object>(), MediaInfo.class);
        }

        /**
         * @param key the session's signature of the unit
         */
        public Executor<UnitInfo> buildUnitInfo(String unitId, String appKey, String key) {
            Map<String, Object> params = new HashMap<>();
            params.put("unitId", unitId);
            // create puts mediaId again from the session, so the session's app key wins over this
            // argument if the two differ.
            params.put("mediaId", appKey);
            params.put("key", key);
            return create("GET", "/v1/unitInfo", params, UnitInfo.class);
        }

        /**
         * Asks the server to grant the reward of the shown video that the token names.
         */
        public Executor<Void> buildClientReward(String unitId, String network, String instanceName, String token, String userId) {
            Map<String, Object> params = new HashMap<>();
            params.put("unitId", unitId);
            params.put("network", network);
            params.put("instanceName", instanceName);
            params.put("videoToken", token);
            params.put("userId", userId);
            return create("POST", "/v1/clientReward", params, Void.class);
        }

        /**
         * Same shape as buildClientReward, with key in place of videoToken and userId.
         */
        public Executor<Void> buildVideoStats(String unitId, String network, String instanceName, String key) {
            Map<String, Object> params = new HashMap<>();
            params.put("unitId", unitId);
            params.put("network", network);
            params.put("instanceName", instanceName);
            params.put("key", key);
            return create("POST", "/v1/videoStats", params, Void.class);
        }

        /**
         * Like every method here, this only builds the Executor; nothing is sent until it is given
         * to Client.execute.
         */
        public Executor<InterstitialInfo> getInterstitialInfo(String unitId, String childYn, String idfv) {
            Map<String, Object> params = new HashMap<>();
            params.put("unitId", unitId);
            params.put("childYn", childYn);
            params.put("idfv", idfv);
            return create("GET", "/v1/interstitialInfo", params, InterstitialInfo.class);
        }

        public Executor<Void> reportAdClose(String unitId, String network, String idfv) {
            Map<String, Object> params = new HashMap<>();
            params.put("unitId", unitId);
            params.put("network", network);
            params.put("idfv", idfv);
            return create("POST", "/v1/adClose", params, Void.class);
        }

        /**
         * The offerwall of a unit, as the user sees it.
         */
        public Executor<OfferwallInfo> buildOfferwall(String unitId) {
            Map<String, Object> params = new HashMap<>();
            params.put("unitId", unitId);
            // The user comes from the session rather than from an argument, so the session's
            // current user id is sent.
            params.put("userId", AdiscopeSession.getInstance().getUserId());
            return create("GET", "/v1/offerwall", params, OfferwallInfo.class);
        }

        /**
         * Every request names the media it comes from.
         */
        private <T> Executor<T> create(String method, String path, Map<String, Object> params, Type type) {
            // This changes the caller's map, so each build method passes a map of its own; a
            // mediaId already in the map is replaced.
            params.put("mediaId", AdiscopeSession.getInstance().getAppKey());
            // The path is appended to the configured server address as it is, with no slash added
            // or removed.
            return new Executor<>(method, AdiscopeSession.getInstance().getServerUrl() + path, params, type);
        }
    }

    public static class Client {
        /**
         * In a cached pool a new thread is made when all existing ones are busy and idle ones are
         * reused, so concurrent requests do not queue behind each other.
         */
        private final ExecutorService worker = Executors.newCachedThreadPool();
        /**
         * Bound to the main looper, so every callback runs on the UI thread no matter which thread
         * called execute.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public <T> void execute(final Executor<T> executor, final Callback<T> callback) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Response<T> response = executor.execute();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(executor, response);
                            }
                        });
                    } catch (final Throwable throwable) {
                        // Any Throwable, errors included, is handed to onFailure instead of ending
                        // the worker thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(executor, throwable);
                            }
                        });
                    }
                }
            });
        }
    }
}
