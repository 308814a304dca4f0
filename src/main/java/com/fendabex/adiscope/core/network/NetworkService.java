package com.fendabex.adiscope.core.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.adiscope.core.AdiscopeSession;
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
            Map<String, Object> params = new HashMap<>();
            for (String key : bundle.keySet()) {
                params.put(key, bundle.get(key));
            }
            return create("POST", path, params, Void.class);
        }

        /**
         * The offerwall of a unit, as the user sees it.
         */
        public Executor<OfferwallInfo> buildOfferwall(String unitId) {
            Map<String, Object> params = new HashMap<>();
            params.put("unitId", unitId);
            params.put("userId", AdiscopeSession.getInstance().getUserId());
            return create("GET", "/v1/offerwall", params, OfferwallInfo.class);
        }

        /**
         * Every request names the media it comes from.
         */
        private <T> Executor<T> create(String method, String path, Map<String, Object> params, Type type) {
            params.put("mediaId", AdiscopeSession.getInstance().getAppKey());
            return new Executor<>(method, AdiscopeSession.getInstance().getServerUrl() + path, params, type);
        }
    }

    public static class Client {
        private final ExecutorService worker = Executors.newCachedThreadPool();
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
