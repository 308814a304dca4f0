/*
 * Runs one interstitial ad slot across several mediation networks. load() asks the server which
 * networks serve a unit id, creates and initializes each network's adapter once, and asks each
 * adapter to load; adapters report back through the listener methods further down. The loading,
 * loaded and showing flags, the set of networks still loading and the unit id of the latest load
 * are shared by all these paths, and the first network to load while a load is running marks the
 * ad ready. show() needs a finished load and hands the show to an adapter, and a close or show
 * failure clears the showing flag so a new load can start. Results reach the app's listener
 * through posts to the main-thread handler, and most steps are also sent as tracking events.
 */
package com.fendabex.adiscope.core.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdapterFactory;
import com.fendabex.adiscope.core.AdiscopeSession;
import com.fendabex.adiscope.core.analytics.EventTracker;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.network.NetworkService;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InterstitialAdImpl implements InterstitialAd, MediationInterstitialAdListener {

    private final Activity activity;
    private final Handler handler;
    /**
     * Adapter per network name, kept across loads so each network is created and initialized at
     * most once while it stays in the map. A null value marks a network whose adapter did not
     * initialize, and the containsKey check in load() stops it being created again.
     */
    private final Map<String, MediationInterstitialAdAdapter> adapters = new HashMap<>();
    /**
     * Keyed by adapter instance. Each load writes the trace id the server gave it for the
     * adapter's network.
     */
    private final Map<MediationInterstitialAdAdapter, String> adapterTraceIds = new HashMap<>();

    /**
     * Names of networks asked in the current load that have not reported yet. load() clears it,
     * each network is added just before its loadInterstitial call, and each load result callback
     * removes the reporting network.
     */
    private final Set<String> loadingNetworks = new HashSet<>();
    /**
     * True while load() is still asking the networks, so that one failing at once does not end the
     * load before the rest are asked.
     */
    private boolean askingNetworks;

    private InterstitialAdListener listener = null;
    /**
     * Server reply of the last successful info request. show() walks its network list, which is
     * safe only because loaded is set after a reply was stored.
     */
    InterstitialInfo interstitialInfo;
    /**
     * Unit id of the latest accepted load. Adapter callbacks for any other unit id are still
     * tracked but do not change the load state.
     */
    private String unitId = null;
    /**
     * Set by load() and cleared by notifyAdLoaded or notifyLoadFailed; while it is set, a further
     * load() is refused.
     */
    private boolean loading;
    /**
     * Set by show() and cleared by notifyClosed or notifyShowFailed; while it is set, load() and
     * show() are refused.
     */
    private boolean showing;
    /**
     * Set only by notifyAdLoaded; cleared when a new load starts and when a show begins, so each
     * load allows one show.
     */
    private boolean loaded;

    public InterstitialAdImpl(Activity activity) {
        this.activity = activity;
        // Bound to the main looper so listener callbacks and the adapter show call run on the UI
        // thread, whatever thread the network callbacks arrive on.
        this.handler = new Handler(activity.getMainLooper());
    }

    @Override
    public synchronized void load(final String unitId) {
        Logger.debug("input.interstitial.load");
        if (loading) {
            // notifyLoadFailed clears loading as a side effect, which is why the flag is set back
            // right after this call.
            notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "Load api called while performing an load process");
            // Only this call is refused. The running load goes on and still reports.
            loading = true;
            return;
        }

        if (showing) {
            notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "cannot load. because interstitial is showing now");
            return;
        }

        // Clearing loaded here makes isLoaded return false for the whole new load, even if an
        // earlier ad was ready.
        loaded = false;
        loading = true;
        this.unitId = unitId;
        loadingNetworks.clear();

        final String idfv = AdiscopeSession.getInstance().getIdfv(unitId);
        Executor<InterstitialInfo> interstitialInfoRequest =
                NetworkService.requestBuilder().getInterstitialInfo(unitId,
                        AdiscopeSession.getInstance().getChildYn(),
                        idfv);

        // The reply is handled in this callback, whose methods are not declared synchronized,
        // unlike load().
        NetworkService.client().execute(interstitialInfoRequest, new Callback<InterstitialInfo>() {

            @Override
            public void onResponse(Executor<InterstitialInfo> call, Response<InterstitialInfo> response) {
                // Checked before isSuccessful so an unauthorized reply is reported as an
                // initialize error rather than a generic internal error.
                if (response.code() == 401) {
                    Logger.info("Initialize failed.");
                    notifyLoadFailed(unitId, AdiscopeError.INITIALIZE_ERROR, "getIntersitialInfo - response.code() == 401");
                } else if (!response.isSuccessful()) {
                    Logger.info("Server response failed.");
                    notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "getIntersitialInfo - !response.isSuccessful()");
                } else if (response.body() == null) {
                    Logger.info("Response body is empty");
                    notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "getIntersitialInfo - response.body() == null");
                } else {
                    interstitialInfo = response.body();
                    // The unit must be active, live and have at least one network; the first check
                    // that fails decides the error passed to the listener.
                    if (!interstitialInfo.isActive()) {
                        notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, "getIntersitialInfo - !interstitialInfo.isActive()");
                    } else if (!interstitialInfo.isLive()) {
                        notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, "getIntersitialInfo - !interstitialInfo.isLive()");
                    } else if (interstitialInfo.getNetworks().isEmpty()) {
                        notifyLoadFailed(unitId, AdiscopeError.NO_FILL, "getIntersitialInfo - interstitialInfo.getNetworks().isEmpty()");
                    } else {
                        // load adapter
                        askingNetworks = true;
                        for (InterstitialInfo.NetworkMeta networkMeta : interstitialInfo.getNetworks()) {
                            String networkName = networkMeta.getName();
                            String adiscopeTraceId = networkMeta.getAdiscopeTraceId();

                            // Every server parameter is put after child_yn, so a server parameter
                            // with that key would replace the session value.
                            Bundle params = new Bundle();
                            params.putString("child_yn", AdiscopeSession.getInstance().getChildYn());
                            for (Map.Entry<String, String> param : networkMeta.getServerParameters().entrySet()) {
                                params.putString(param.getKey(), param.getValue());
                            }

                            if (!adapters.containsKey(networkName)) {
                                try {
                                    MediationInterstitialAdAdapter adapter = (MediationInterstitialAdAdapter) AdapterFactory.create(InterstitialAdImpl.class.getClassLoader(), networkName);
                                    adapter.initializeInterstitial(activity, InterstitialAdImpl.this, params);
                                    // An adapter that reports itself uninitialized is stored as
                                    // null, so later loads skip the network without creating the
                                    // adapter again.
                                    if (adapter.isInitializedInterstitial()) {
                                        adapters.put(networkName, adapter);
                                        adapterTraceIds.put(adapter, adiscopeTraceId);
                                    } else {
                                        adapters.put(networkName, null);
                                        adapterTraceIds.put(adapter, null);
                                        Logger.debug("failed to initialize : " + networkName);
                                    }
                                } catch (ClassNotFoundException e) {
                                    Logger.debug("Adiscope adapter not found : " + networkName +
                                            ", exception : " + e);
                                } catch (Throwable e) {
                                    Logger.debug("Adiscope adapter load failed : " + networkName +
                                            ", Throwable : " + e);
                                }
                            }

                            MediationInterstitialAdAdapter adapter = adapters.get(networkName);
                            if (adapter != null) {
                                loadingNetworks.add(networkName);
                                // Rewritten on each load so load, open and failure events carry
                                // the trace id of the current request rather than an older one.
                                adapterTraceIds.put(adapter, adiscopeTraceId);
                                adapter.loadInterstitial(unitId, params);
                            }
                        }
                        // Example with networks A and B: A fails inside its own loadInterstitial
                        // call while askingNetworks is true, so it is only removed. If B then also
                        // fails at once, the set is empty and NO_FILL is reported here. If B
                        // loaded at once instead, loading is already false and nothing more is
                        // reported.
                        askingNetworks = false;
                        // No network was asked, or every one asked failed at once.
                        if (loading && loadingNetworks.isEmpty()) {
                            notifyLoadFailed(unitId, AdiscopeError.NO_FILL, "getIntersitialInfo - loadingNetworks.isEmpty()");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Executor<InterstitialInfo> call, Throwable t) {
                Logger.info("Fail to query getIntersitialInfo");
                // A transport failure ends the load with NETWORK_ERROR; no adapter is touched.
                notifyLoadFailed(unitId, AdiscopeError.NETWORK_ERROR, "getIntersitialInfo - onFailure");
            }
        });
    }

    @Override
    public synchronized boolean isLoaded(String unitId) {
        // Needs a finished load and a non-empty id equal to the latest load's id; an ad ready for
        // unit X reports false for unit Y.
        if (loaded
                && !TextUtils.isEmpty(unitId)
                && unitId.equals(this.unitId)) {
            Logger.debug("input.interstitial.isLoaded : " + unitId + " : true");
            return true;
        }
        Logger.debug("input.interstitial.isLoaded : " + unitId + " : false");
        return false;
    }

    @Override
    public synchronized boolean show() {
        Logger.debug("input.interstitial.show");

        if (showing) {
            // another show is in progress
            Logger.warn("cannot show. because interstitial is showing now");
            return false;
        }

        final String currentUnitId = unitId;

        // With nothing loaded, the failure reaches the listener and the method still returns true;
        // false is returned only when a show is already running.
        if (!loaded) {
            notifyShowFailed(currentUnitId, AdiscopeError.INTERNAL_ERROR, "cannot show. because interstitial is not loaded");
            return true;
        }

        showing = true;
        loaded = false;
        // On the main thread, walks the networks in server order and shows through the first one
        // that has a non-null adapter; if none has one, NO_FILL is reported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (InterstitialInfo.NetworkMeta networkMeta : interstitialInfo.getNetworks()) {
                    String networkName = networkMeta.getName();

                    // Show parameters hold only the server parameters, without the child_yn entry
                    // that load() adds.
                    Bundle params = new Bundle();
                    for (Map.Entry<String, String> param : networkMeta.getServerParameters().entrySet()) {
                        params.putString(param.getKey(), param.getValue());
                    }

                    MediationInterstitialAdAdapter adapter = adapters.get(networkName);
                    if (adapter != null) {
                        adapter.showInterstitial(currentUnitId, params);
                        return;
                    }
                }

                notifyShowFailed(currentUnitId, AdiscopeError.NO_FILL, "no fill");
            }
        });

        return true;
    }

    @Override
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        Logger.debug("input.interstitial.setInterstitialAdListener");
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(String unitId, MediationInterstitialAdAdapter adapter) {
        Logger.info("interstitial.onAdLoaded: " + adapter.getName());
        Bundle data = new Bundle();
        // Every load result is tracked with its network and trace id, whichever unit id it belongs
        // to.
        String traceId = adapterTraceIds.get(adapter);
        if (!TextUtils.isEmpty(traceId)) {
            data.putString("adiscopeTraceId", traceId);
        }
        data.putString("network", adapter.getName());
        data.putInt("result", 1);
        data.putString("desc", "");
        EventTracker.getInstance().track("interstitialNetworkLoad", data);

        // Only the first network to load while the load is running ends it. Example: A and B are
        // loading; A loads, so loading becomes false and the listener hears of it; when B loads
        // later, it is only tracked and removed.
        if (this.unitId.equals(unitId)) {
            if (loading && loadingNetworks.contains(adapter.getName())) {
                notifyAdLoaded();
            }

            loadingNetworks.remove(adapter.getName());
        }
    }

    @Override
    public void onAdFailedToLoad(String unitId, MediationInterstitialAdAdapter adapter,
                                 AdiscopeError errorCode, String desc) {
        Logger.info("interstitial.onAdFailedToLoad: " + adapter.getName() + ", error: " + errorCode + ", desc: " + desc);
        Bundle data = new Bundle();
        String traceId = adapterTraceIds.get(adapter);
        if (!TextUtils.isEmpty(traceId)) {
            data.putString("adiscopeTraceId", traceId);
        }
        data.putString("network", adapter.getName());
        data.putInt("result", 0);
        data.putString("desc", desc != null ? desc : "");
        EventTracker.getInstance().track("interstitialNetworkLoad", data);

        if (this.unitId.equals(unitId)) {
            // The load fails only when the failing network is the last one outstanding and every
            // network has been asked. Example:
            // A, B and C are loading. A fails (size 3) and B fails (size 2), and each is just
            // removed. C then fails (size 1), and the load fails with C's error and trace id. If C
            // had loaded instead, the load would succeed.
            if (loading
                    && !askingNetworks
                    && loadingNetworks.size() == 1
                    && loadingNetworks.contains(adapter.getName())) {
                notifyLoadFailed(unitId, errorCode, "interstitial.onAdFailedToLoad:desc:" + desc, adapterTraceIds.get(adapter));
            }

            // Removal comes after the check above, because that check expects the failing network
            // to still be in the set.
            loadingNetworks.remove(adapter.getName());
        }
    }

    @Override
    public void onAdOpened(String unitId, MediationInterstitialAdAdapter adapter) {
        Logger.info("interstitial.onAdOpened: " + unitId + ", " + adapter.getName());
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(adapterTraceIds.get(adapter))) {
            bundle.putString("adiscopeTraceId", adapterTraceIds.get(adapter));
        }
        bundle.putString("userId", AdiscopeSession.getInstance().getUserId());
        // unitId is upper-cased here, so adapters must pass a non-null unit id to this callback.
        bundle.putString("unitId", unitId.toUpperCase());
        bundle.putString("network", adapter.getName());
        EventTracker.getInstance().track("interstitialView", bundle);

        notifyOpened(unitId);
    }

    @Override
    public void onAdClosed(String unitId, MediationInterstitialAdAdapter adapter) {
        Logger.info("interstitial.onAdClosed: " + unitId + ", " + adapter.getName());
        // The close is reported to the server first; notifyClosed then clears showing so a new
        // load or show is allowed.
        reportAdClosed(unitId, adapter.getName());
        notifyClosed(unitId);
    }

    @Override
    public void onAdFailedToShow(String unitId, MediationInterstitialAdAdapter adapter
            , AdiscopeError error, String desc) {
        Logger.info("interstitial.onAdFailedToShow: ");

        // The failure event is tracked only when unit id, adapter and error are all given, but the
        // listener is told in every case.
        if (unitId != null && adapter != null && error != null) {
            Logger.info("interstitial.onAdFailedToShow: " + unitId + ", " + adapter.getName() + ", error: " + error);
            Bundle bundle = new Bundle();
            String traceId = adapterTraceIds.get(adapter);
            if (!TextUtils.isEmpty(traceId)) {
                bundle.putString("adiscopeTraceId", traceId);
            }
            bundle.putString("userId", AdiscopeSession.getInstance().getUserId());
            bundle.putString("unitId", unitId.toUpperCase());
            bundle.putString("network", adapter.getName());
            bundle.putInt("errorCode", error.getCode());
            bundle.putString("desc", desc != null ? desc : "");
            EventTracker.getInstance().track("interstitialFailToShow", bundle);
        }

        // An adapter that gives no error is reported as a mediation error.
        notifyShowFailed(unitId, error != null ? error : AdiscopeError.MEDIATION_ERROR, desc);
    }

    private void notifyAdLoaded() {
        // Ending the load here is what makes later successes and failures of other networks in the
        // same load leave the state alone.
        loading = false;
        loaded = true;

        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.interstitial.onInterstitialAdLoaded");
                    listener.onInterstitialAdLoaded();
                }
            });
        }
    }

    /**
     * The interstitialLoadFail event is tracked inside the posted runnable, so it is sent only
     * when a listener is set. The trace id is given only for failures that come from an adapter.
     */
    private void notifyLoadFailed(final String unitId, final AdiscopeError error, final String desc, final String traceId) {
        loading = false;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.warn("output.interstitial.onInterstitialAdFailedToLoad : " + error + ", desc : " + desc);
                    listener.onInterstitialAdFailedToLoad(error);
                    Bundle data = new Bundle();
                    data.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
                    data.putInt("errorCode", error.getCode());
                    data.putString("desc", desc);
                    if (!TextUtils.isEmpty(traceId)) {
                        data.putString("adiscopeTraceId", traceId);
                    }
                    EventTracker.getInstance().track("interstitialLoadFail", data);
                }
            });
        }
    }

    /**
     * Used for failures that come before or outside any adapter, so no trace id is attached.
     */
    private void notifyLoadFailed(final String unitId, final AdiscopeError error, final String desc) {
        notifyLoadFailed(unitId, error, desc, null);
    }

    private void notifyOpened(final String unitId) {
        // No state changes here; opening leaves showing set until the close or a show failure.
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.interstitial.onInterstitialAdOpened");
                    listener.onInterstitialAdOpened(unitId);
                }
            });
        }
    }

    private void notifyClosed(final String unitId) {
        showing = false;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.interstitial.onInterstitialAdClosed");
                    listener.onInterstitialAdClosed(unitId);
                }
            });
        }
    }

    private void notifyShowFailed(final String unitId, final AdiscopeError error, final String desc) {
        // showing is cleared at once, before the post, so the app may call show() or load() again
        // right away. A null unit id becomes an empty string because the runnable upper-cases it.
        showing = false;

        final String id = unitId == null ? "" : unitId;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.warn("output.interstitial.onInterstitialAdFailedToShow. unitId: " + id + ", error: " + error + ", desc: " + desc);
                    listener.onInterstitialAdFailedToShow(id, error);
                    Bundle data = new Bundle();
                    data.putString("unitId", id.toUpperCase());
                    data.putInt("errorCode", error.getCode());
                    data.putString("desc", desc);
                    EventTracker.getInstance().track("interstitialShowFail", data);
                }
            });
        }
    }

    private void reportAdClosed(String unitId, String network) {
        // Sends the close report without waiting for it; both callbacks are empty, so the reply or
        // a failure has no effect on the ad state.
        final String idfv = AdiscopeSession.getInstance().getIdfv(unitId);
        Executor<Void> reportAdCloseRequest =
                NetworkService.requestBuilder().reportAdClose(unitId,
                        network,
                        idfv);
        NetworkService.client().execute(reportAdCloseRequest, new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Executor<Void> call, Throwable t) {
            }
        });
    }
}
