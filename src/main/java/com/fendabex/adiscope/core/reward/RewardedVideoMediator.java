/*
 * Runs a waterfall of rewarded video ad networks for one activity. A load fetches the media info
 * once, then fetches the unit info, queues that unit's networks and tries them one at a time
 * through adapters. It stops when one network fills, when every network has failed, or when the
 * load timeout fires. Public calls post their work to a main-thread handler, and results reach the
 * app listener, when one is set, through further posts. Adapter callbacks count only when their
 * trace id matches the latest attempt. A show uses up the loaded network, and a load asked for
 * during a pending show is held until the ad opens or fails to show.
 */
package com.fendabex.adiscope.core.reward;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.fendabex.adiscope.AdiscopeDescription;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdapterFactory;
import com.fendabex.adiscope.core.AdapterVersionException;
import com.fendabex.adiscope.core.AdiscopeSession;
import com.fendabex.adiscope.core.analytics.EventTracker;
import com.fendabex.adiscope.core.event.EventSender;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.network.NetworkService;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One object plays two roles: adapters report back to it as their listener, and the app drives it
 * through the RewardedVideoAd calls.
 */
public class RewardedVideoMediator implements IMediationRewardedVideoAdListener, RewardedVideoAd {

    /**
     * Bundle keys that loadAdapter puts into a new adapter's initialization params, next to the
     * network's server parameters.
     */
    public static String unitIdKey = "unitId";
    public static String networkTimeoutKey = "networkTimeout";

    private final Activity activity;
    /**
     * Built on the activity's main looper, so startLoad, startShow and every listener dispatch run
     * on the main thread.
     */
    private final Handler handler;

    /**
     * The lock is held only while load and show post their runnables and while the listener is
     * set.
     */
    private final Object lock = new Object();

    /**
     * Stays empty until the first load, and reset empties it again; startShow treats an empty id
     * as "never loaded".
     */
    private String currentUnitId = "";
    /**
     * Fetched once and reused by every later load; removeInvalidNetwork edits it when an adapter
     * can't be created or initialized.
     */
    private MediaInfo mediaInfo;
    /**
     * Comes from the latest unit-info response that passed every check; the reward and the
     * client-reward token are read from it.
     */
    private UnitInfo unitInfo;
    /**
     * Keyed by network name, and filled only in onInitializationSucceeded, so an adapter that
     * fails initialization is created again on a later attempt.
     */
    private final Map<String, AbsMediationRewardedVideoAdAdapter> adapters
            = new HashMap<>();

    /**
     * Holds the current unit's networks in waterfall order. The head is the network being set up,
     * and it is polled once its ad load is requested or it is skipped. The queue is cleared when a
     * network fills or the load fails.
     */
    private final Queue<UnitInfo.NetworkMeta> pendingNetworks
            = new ConcurrentLinkedQueue<>();

    /**
     * Networks that filled and wait to be shown; isLoaded checks this queue and startShow polls
     * from it.
     */
    private final Queue<UnitInfo.NetworkMeta> loadedNetworks
            = new ConcurrentLinkedQueue<>();

    private RewardedVideoAdListener listener;
    /**
     * startLoad sets both flags, and a load's success or failure clears both. Load callbacks are
     * ignored when both are false. startDeferredLoad clears loadStarted alone, just before it
     * starts the held load again.
     */
    private boolean loadStarted;
    private boolean loading;
    /**
     * True from startShow until the ad opens or the show fails. While it is set, startLoad records
     * the request but starts no network work.
     */
    private boolean showRequested;
    /**
     * True from startShow until the ad closes or the show fails; show() refuses to run while it is
     * set.
     */
    private boolean videoShowing;
    /**
     * Replaced with the media info's value before each timeout is scheduled; the timeout
     * description also uses it.
     */
    private int timeoutSeconds = 20;

    /**
     * networkCount is the waterfall size for the current load, and remainingNetworks is the
     * pending size when a network filled. Their difference is the load order: with 3 networks
     * where the second fills, 1 is still pending, so the order is 2 of 3.
     */
    private int networkCount;
    private int remainingNetworks;
    /**
     * Set when network work starts in startLoad, so loadTime covers the server fetches and the
     * earlier networks.
     */
    private long loadStartTime;

    /**
     * Set in loadAd from the network being tried. Load callbacks carrying any other trace id are
     * dropped, so late replies from networks tried earlier can't move the waterfall.
     */
    private String currentTraceId = "";

    /**
     * Registers application-wide lifecycle callbacks so the adapters are destroyed along with this
     * mediator's activity.
     */
    public RewardedVideoMediator(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(activity.getMainLooper());
        this.activity.getApplication()
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity createdActivity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity startedActivity) {

                    }

                    @Override
                    public void onActivityResumed(Activity resumedActivity) {

                    }

                    @Override
                    public void onActivityPaused(Activity pausedActivity) {

                    }

                    @Override
                    public void onActivityStopped(Activity stoppedActivity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity savedActivity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity == null || RewardedVideoMediator.this.activity == null) {
                            return;
                        }
                        try {
                            // Matching by class name means that destroying any instance of the
                            // same activity class also destroys the adapters. Adapter errors are
                            // logged rather than thrown into the lifecycle dispatch.
                            if (activity.getClass().getName()
                                    .equals(RewardedVideoMediator.this.activity.getClass().getName())) {
                                destroyAdapters();
                            }
                        } catch (Throwable error) {
                            Logger.error("Error occurred when call adapter.onDestroy : " + error);
                        }
                        // The callback goes with this mediator's own activity.
                        if (activity == RewardedVideoMediator.this.activity) {
                            // Other instances of the same class only trigger destroyAdapters above
                            // and leave the callback registered.
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
    }

    /**
     * Reached from an adapter after it initializes, or directly from loadAdapter when the adapter
     * was already initialized. It polls the queue head, which is the network loadAdapter peeked,
     * so that network leaves the queue here as its ad load is requested.
     */
    @Override
    public void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter) {
        if (!adapters.containsKey(adapter.getName())) {
            adapters.put(adapter.getName(), adapter);
        }

        // If the queue was emptied in the meantime, networkMeta is null. loadAd's exception
        // handler then calls loadNextNetwork, which reports NO_MORE_ITEM through failLoad.
        UnitInfo.NetworkMeta networkMeta = pendingNetworks.poll();
        loadAd(networkMeta, adapter);
    }

    @Override
    public void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, AdiscopeError error) {
        // The failure event is tracked even when no load is running; only the steps after the flag
        // check depend on an active load.
        Bundle bundle = new Bundle();
        bundle.putString("network", adapter.getName());
        bundle.putString("networkVersion", adapter.getVersionName());
        bundle.putInt("result", 0);
        bundle.putString("desc",
                AdiscopeDescription.NETWORK_INITIALIZATION_FAILED + error.toString());

        EventTracker.getInstance().track("rvNetworkLoad", bundle);
        if (!loadStarted && !loading) {
            return;
        }
        Logger.warn("onInitializationFailed: " + adapter.getName() + ", error: " + error);
        // The network is dropped from the media info and the waterfall moves on; the queue is not
        // polled here.
        mediaInfo.removeInvalidNetwork(adapter.getName());

        loadNextNetwork(currentUnitId);
    }

    @Override
    public void onAdLoaded(UnitInfo.NetworkMeta networkMeta) {
        if (!loadStarted && !loading)
            return;

        // A match means this is the network the waterfall is waiting on. Filling ends the
        // waterfall: pending is cleared and dispatchAdLoaded clears the load flags.
        if (networkMeta.getAdiscopeTraceId().equals(currentTraceId)) {
            long loadTime = System.currentTimeMillis() - loadStartTime;
            Bundle bundle = buildEventBundle(new Bundle(), networkMeta);
            // Read after onInitializationSucceeded polled this network, so it counts only the
            // networks not yet tried.
            remainingNetworks = pendingNetworks.size();
            bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));
            bundle.putLong("networkTime", networkMeta.getElapsedTime());
            bundle.putLong("loadTime", loadTime);
            bundle.putInt("result", 1);
            EventTracker.getInstance().track("rvNetworkLoad", bundle);
            loadedNetworks.add(networkMeta);
            pendingNetworks.clear();
            dispatchAdLoaded(networkMeta.getUnitName());
        }
    }

    /**
     * The adapter's extras may be null; buildEventBundle then makes a new bundle. Result 2 marks a
     * failure whose extras carry the networkTimeout key, and 0 marks any other failure.
     */
    @Override
    public void onAdFailedToLoad(UnitInfo.NetworkMeta networkMeta, AdiscopeError error, Bundle extras) {
        if (!loadStarted && !loading)
            return;

        if (networkMeta.getAdiscopeTraceId().equals(currentTraceId)) {
            Bundle bundle = buildEventBundle(extras, networkMeta);
            bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));
            bundle.putLong("networkTime", networkMeta.getElapsedTime());
            if (bundle.containsKey("networkTimeout")) {
                bundle.putInt("result", 2);
            } else {
                bundle.putInt("result", 0);
            }
            EventTracker.getInstance().track("rvNetworkLoad", bundle);
            Logger.info("onAdFailedToLoad: " + networkMeta.getName() + ", error: " + error);
            loadNextNetwork(currentUnitId);
        }
    }


    /**
     * The adapter lookup expects this network's adapter to be registered, as it was when startShow
     * fetched it to show the video.
     */
    @Override
    public void onAdOpened(String unitId, UnitInfo.NetworkMeta networkMeta) {
        Logger.info("onAdOpened: " + unitId + ", " + adapters.get(networkMeta.getName()).getName());

        Bundle bundle = buildEventBundle(new Bundle(), networkMeta);
        bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));
        EventTracker.getInstance().track("rewardedVideoView", bundle);
        dispatchAdOpened(unitId);
    }

    /**
     * The reward given to the app comes from the unit info, not from the adapter's rewardItem,
     * which is only logged. A client-side reward request goes out only for networks flagged
     * isClientReward; video stats are sent every time.
     */
    @Override
    public void onRewarded(String unitId, UnitInfo.NetworkMeta networkMeta, RewardItem rewardItem) {
        Logger.info("onRewarded: " + unitId + ", " + adapters.get(networkMeta.getName()).getName()
                + ", RewardItem: " + rewardItem.toString());
        final String instanceName = networkMeta.getInstanceName();
        final RewardItem reward = createRewardItem();

        Bundle bundle = buildEventBundle(new Bundle(), networkMeta);
        bundle.putString("network_load_order", Utils.convertCount(networkCount - remainingNetworks, networkCount));
        bundle.putString("rewardUnit", reward.getType());
        bundle.putLong("rewardAmount", reward.getAmount());
        EventTracker.getInstance().track("rewardedVideoRewarded", bundle);
        dispatchRewarded(unitId, reward);

        if (networkMeta.isClientReward()) {
            sendClientSideReward(unitId, networkMeta.getName(), unitInfo.getToken(), AdiscopeSession.getInstance().getUserId(), instanceName);
        }

        sendVideoStats(unitId, networkMeta);
    }

    @Override
    public void onAdClosed(String unitId, UnitInfo.NetworkMeta networkMeta) {
        Logger.info("onAdClosed: " + unitId + ", " + adapters.get(networkMeta.getName()).getName());
        dispatchAdClosed(unitId);
    }

    /**
     * Any adapter show error is reported as MEDIATION_ERROR, with the adapter's extras passed on
     * for tracking; then a load held during the show starts.
     */
    @Override
    public void onAdFailedToShow(String unitId, UnitInfo.NetworkMeta networkMeta, AdiscopeError error, Bundle extras) {
        failShow(unitId, AdiscopeError.MEDIATION_ERROR, extras);
        startDeferredLoad();
    }

    /**
     * Clicks are tracked only; the app listener gets no callback for them.
     */
    @Override
    public void onClicked(String unitId, UnitInfo.NetworkMeta networkMeta) {
        Logger.info("onClicked: " + unitId + ", " + adapters.get(networkMeta.getName()).getName());

        Bundle bundle = buildEventBundle(new Bundle(), networkMeta);
        EventTracker.getInstance().track("rewardedVideoClicked", bundle);
    }

    private void dispatchAdOpened(final String unitId) {
        // Clearing this lets later loads start normally, and a load that arrived while the show
        // was pending starts now.
        showRequested = false;
        startDeferredLoad();

        // Listener calls are posted, so the app receives them on the main thread after this method
        // has returned.
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.onRewardedVideoAdOpened : " + unitId);
                    listener.onRewardedVideoAdOpened(unitId);
                }
            });
        }
    }

    /**
     * Reports the reward to the server. A non-successful response or a transport failure falls
     * back to the requestVideoReward event, which carries the same fields; a success needs no
     * further step.
     */
    private void sendClientSideReward(final String unitId, final String networkName, final String token, final String userId, final String instanceName) {
        Executor<Void> rewardRequest = NetworkService.requestBuilder().buildClientReward(unitId, networkName, instanceName, token, userId);
        NetworkService.client().execute(rewardRequest, new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> executor, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.info("Fail to sendClientSideReward. response.code() : " + response.code());
                    requestVideoReward(unitId, networkName, token, userId, instanceName);
                }
            }

            @Override
            public void onFailure(Executor<Void> executor, Throwable throwable) {
                Logger.info("Fail to sendClientSideReward. Throwable : " + throwable);
                requestVideoReward(unitId, networkName, token, userId, instanceName);
            }
        });
    }

    private void requestVideoReward(final String unitId, final String network, final String token, String userId, String instanceName) {
        Bundle bundle = new Bundle();
        bundle.putString("unitId", unitId);
        bundle.putString("network", network);
        bundle.putString("instanceName", instanceName);
        bundle.putString("videoToken", token);
        bundle.putString("userId", userId);
        EventSender.getInstance().send("requestVideoReward", bundle);
    }

    /**
     * Only posts startLoad; every check runs there, on the main thread. The catch covers failures
     * while posting.
     */
    @Override
    public void load(final String unitId) {
        Logger.debug("input.load : " + unitId);

        try {
            synchronized (lock) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startLoad(unitId);
                    }
                });
            }
        } catch (Throwable error) {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.ADISCOPE_LOAD_EXCEPTION + error.getLocalizedMessage());
            failLoad(unitId, AdiscopeError.INTERNAL_ERROR, bundle);
        }
    }

    @Override
    public boolean isLoaded(String unitId) {
        // True only for the unit of the latest load while a filled network is waiting. Once
        // startShow polls that network, or reset runs, it turns false.
        return (currentUnitId.equals(unitId) && loadedNetworks.size() > 0);
    }


    /**
     * Returning true means startShow was queued, not that an ad appeared; the outcome arrives
     * through the listener. It returns false while a previous video is marked as showing.
     */
    @Override
    public boolean show() {
        Logger.debug("input.show");

        try {
            synchronized (lock) {
                if (videoShowing) {
                    return false;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startShow();
                    }
                });
                return true;
            }
        } catch (Throwable error) {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.ADISCOPE_SHOW_EXCEPTION + error.getLocalizedMessage());
            failShow(currentUnitId, AdiscopeError.MEDIATION_ERROR, bundle);
        }
        return false;
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    private void startLoad(final String unitId) {
        // A second load while one runs only tracks ALREADY_LOADING (doNotFail), so the running
        // load goes on and the listener isn't told.
        if (loadStarted) {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.ALREADY_LOADING);
            failLoad(unitId, AdiscopeError.INTERNAL_ERROR, bundle, true);
            return;
        }

        // Set before the showRequested check so that startDeferredLoad can tell a load is waiting
        // and for which unit.
        loading = true;
        loadStarted = true;
        currentUnitId = unitId;

        // Flags and unit id are still updated here, but no network work starts while a show is
        // pending. startDeferredLoad starts it once the ad has opened or failed to show.
        if (showRequested) {
            // 표시 요청 중에는 네트워크 로드를 시작하지 않음.
            return;
        }

        // Any previously loaded ad is discarded, even for the same unit.
        pendingNetworks.clear();
        loadedNetworks.clear();
        loadStartTime = System.currentTimeMillis();

        // Media info comes first, then unit info. Both fetch methods report their own failures
        // through failLoad, which is why the onFailure bodies here are empty.
        fetchMediaInfo(unitId, new Callback() {
            @Override
            public void onResponse(Executor executor, Response response) {
                fetchUnitInfo(unitId, new Callback<UnitInfo>() {
                    @Override
                    public void onResponse(Executor<UnitInfo> executor, Response<UnitInfo> response) {
                        // The timeout starts only after the unit info arrives, so the server
                        // fetches aren't counted; for example, a value of 15 gives a 15000 ms
                        // delay. Removing first drops any earlier timeout that is still pending.
                        timeoutSeconds = mediaInfo.getRvLoadTimeoutSecond();
                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(timeoutRunnable, timeoutSeconds * 1000);

                        unitInfo = response.body();
                        // The waterfall follows the order of the unit info's network list.
                        pendingNetworks.addAll(unitInfo.getNetworks());
                        networkCount = pendingNetworks.size();
                        loadNextNetwork(unitId);
                    }

                    @Override
                    public void onFailure(Executor executor, Throwable throwable) {
                    }
                });
            }

            @Override
            public void onFailure(Executor executor, Throwable throwable) {
            }
        });
    }

    /**
     * Both flags are set before the checks so that show() rejects re-entry; on either failure
     * branch, failShow clears them again.
     */
    private void startShow() {
        String unitId = currentUnitId;
        showRequested = true;
        videoShowing = true;

        // An empty unit id means no load has ever run or reset was called
        // (SHOW_CALLED_BEFORE_LOAD); a unit id with nothing loaded gives MEDIATION_ERROR.
        if (unitId.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.NOT_LOADED_TO_SHOW);
            failShow(currentUnitId, AdiscopeError.SHOW_CALLED_BEFORE_LOAD, bundle);
        } else if (loadedNetworks.size() > 0) {
            UnitInfo.NetworkMeta networkMeta = loadedNetworks.poll();
            IMediationRewardedVideoAdAdapter adapter = adapters.get(networkMeta.getName());
            adapter.showVideo(unitId, networkMeta);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.NOT_LOADED_TO_SHOW);
            failShow(currentUnitId, AdiscopeError.MEDIATION_ERROR, bundle);
        }
    }

    /** Starts the load that startLoad held back while a show was pending, if there is one. */
    private void startDeferredLoad() {
        // loadStarted must be cleared first, since startLoad treats a set flag as ALREADY_LOADING.
        // Whatever load is flagged as started is run again from the start for currentUnitId.
        if (loadStarted) {
            loadStarted = false;
            startLoad(currentUnitId);
        }
    }

    private void loadNextNetwork(String unitId) {
        // The head is peeked, not polled; it stays queued until its adapter initializes or it is
        // skipped. An empty queue ends the load with NO_MORE_ITEM.
        UnitInfo.NetworkMeta networkMeta = pendingNetworks.peek();
        if (!pendingNetworks.isEmpty() && networkMeta != null) {
            networkMeta.setUnitName(unitId);
            loadAdapter(unitId, networkMeta);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("desc", AdiscopeDescription.NO_MORE_ITEM);
            failLoad(unitId, AdiscopeError.MEDIATION_ERROR, bundle);
        }
    }

    private void loadAdapter(String unitId, UnitInfo.NetworkMeta networkMeta) {

        MediaInfo.NetworkMeta mediaNetworkMeta = this.mediaInfo.getNetworks().get(networkMeta.getName());

        // A network missing from the media info is skipped with no event tracked.
        if (mediaNetworkMeta == null) {
            pendingNetworks.poll();
            loadNextNetwork(unitId);
            return;
        }

        Bundle params = new Bundle();

        AbsMediationRewardedVideoAdAdapter adapter
                = adapters.get(networkMeta.getName());

        // Params are built only when a new adapter is created; an adapter already in the map is
        // reused as it is.
        if (adapter == null) {
            try {
                Map<String, String> serverParameters = this.mediaInfo.getValidNetworkMetas()
                        .get(networkMeta.getName()).getServerParameters();

                for (Map.Entry<String, String> p : serverParameters.entrySet()) {
                    params.putString(p.getKey(), p.getValue());
                }
                params.putString(unitIdKey, unitId);
                params.putInt(networkTimeoutKey, mediaNetworkMeta.getNetworkTimeout());
                // A class that isn't an AbsMediationRewardedVideoAdAdapter fails this cast with a
                // ClassCastException, which is logged below as "adapter not found".
                adapter = (AbsMediationRewardedVideoAdAdapter) AdapterFactory.create(getClass().getClassLoader(), networkMeta.getName());
            } catch (Exception adapterLoadFail) {
                // Adiscope Adapter를 불러올 수 없음
                this.mediaInfo.removeInvalidNetwork(networkMeta.getName());
                // The branch only picks the log message. All three paths drop the network, track
                // NETWORK_NOT_FOUND and move on to the next network.
                if (adapterLoadFail instanceof ClassCastException) {
                    Logger.debug("Adiscope adapter not found : " + networkMeta.getName()
                            + ", exception : " + adapterLoadFail.getLocalizedMessage());
                } else if (adapterLoadFail instanceof AdapterVersionException) {
                    Logger.error("Adiscope adapter version invalid : " + networkMeta.getName()
                            + ", exception : " + adapterLoadFail.getLocalizedMessage());
                } else {
                    Logger.debug("Adiscope adapter load failed : "
                            + networkMeta.getName() +
                            ", Throwable : " + adapterLoadFail.getLocalizedMessage());
                }

                Bundle bundle = buildEventBundle(new Bundle(), networkMeta);
                bundle.putString("desc", AdiscopeDescription.NETWORK_NOT_FOUND);
                EventTracker.getInstance().track("rvNetworkLoad", bundle);
                this.mediaInfo.removeInvalidNetwork(networkMeta.getName());

                pendingNetworks.poll();
                loadNextNetwork(unitId);
                return;
            }
        }

        // An initialized adapter skips initialize and goes straight to requesting the ad.
        if (adapter.isInitialized()) {
            onInitializationSucceeded(adapter);
        } else {
            adapter.initialize(activity, AdiscopeSession.getInstance().getUserId(), this, params);
        }
    }

    private void loadAd(UnitInfo.NetworkMeta networkMeta, IMediationRewardedVideoAdAdapter adapter) {
        try {
            // Stamped with the current clock just before the request; the load events later read
            // it back as networkTime.
            networkMeta.setElapsedTime(System.currentTimeMillis());
            adapter.setAdiscopeTraceId(networkMeta.getAdiscopeTraceId());
            // The trace id is recorded before adapter.loadAd so that a callback arriving during
            // that call already matches. On an exception, this network was already polled, so the
            // next one is tried.
            currentTraceId = networkMeta.getAdiscopeTraceId();
            adapter.loadAd(networkMeta);
        } catch (Exception error) {
            loadNextNetwork(currentUnitId);
        }
    }

    private void fetchMediaInfo(final String unitId, final Callback callback) {
        // The result is cached for the mediator's lifetime. A failed fetch leaves mediaInfo null,
        // so the next load tries again.
        if (mediaInfo == null) {
            final Executor<MediaInfo> mediaInfoRequest =
                    NetworkService.requestBuilder().buildMediaInfo();

            NetworkService.client().execute(mediaInfoRequest, new Callback<MediaInfo>() {
                @Override
                public void onResponse(Executor<MediaInfo> executor, Response<MediaInfo> response) {
                    Bundle bundle = new Bundle();

                    // A 401 is checked before other unsuccessful codes so that it gets its own
                    // client-error description.
                    if (response.code() == 401) {
                        Logger.info("Initialize failed.");
                        bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_CLIENT_ERROR);
                        failLoad(unitId, AdiscopeError.INTERNAL_ERROR, bundle);
                        return;
                    } else if (!response.isSuccessful()) {
                        Logger.info("Server response failed.");
                        bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_SERVER_ERROR);
                        failLoad(unitId, AdiscopeError.INTERNAL_ERROR, bundle);
                        return;
                    } else if (response.body() == null) {
                        Logger.info("Response body is empty");
                        bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_BODY_EMPTY);
                        failLoad(unitId, AdiscopeError.INTERNAL_ERROR, bundle);
                        return;
                    } else {
                        mediaInfo = response.body();
                    }

                    Map<String, MediaInfo.NetworkMeta> validNetworkMetas = mediaInfo.getValidNetworkMetas();
                    for (String key : mediaInfo.getValidNetworkMetas().keySet()) {
                        MediaInfo.NetworkMeta networkMeta = validNetworkMetas.get(key);

                        Bundle params = new Bundle();
                        for (Map.Entry<String, String> p : networkMeta.getServerParameters().entrySet()) {
                            params.putString(p.getKey(), p.getValue());
                        }
                        params.putString(unitIdKey, unitId);

                        // Called inside the loop, so the media info is marked initialized only
                        // when it has at least one valid network.
                        mediaInfo.setInitialize(true);
                    }
                    // startLoad's callback ignores its arguments, so nulls are passed.
                    callback.onResponse(null, null);
                }

                @Override
                public void onFailure(Executor<MediaInfo> executor, Throwable throwable) {
                    Logger.info("Fail to query VideoInfo");
                    Bundle bundle = new Bundle();
                    bundle.putString("desc", AdiscopeDescription.MEDIA_INFO_FAILURE + throwable.getLocalizedMessage());
                    failLoad(unitId, AdiscopeError.NETWORK_ERROR, bundle);
                    callback.onFailure(executor, throwable);
                }
            });
        } else {
            callback.onResponse(null, null);
        }
    }

    /**
     * Fetched on every load and signed with the session's signature for the unit. The checks run
     * in order; the first one that fails reports through failLoad, the callback is never called,
     * and the waterfall doesn't start.
     */
    private void fetchUnitInfo(final String unitId, final Callback<UnitInfo> callback) {
        String key = AdiscopeSession.getInstance().getSignature(unitId);

        final Executor<UnitInfo> unitInfoRequest = NetworkService.requestBuilder().buildUnitInfo(unitId, AdiscopeSession.getInstance().getAppKey(), key);

        NetworkService.client().execute(unitInfoRequest, new Callback<UnitInfo>() {
            @Override
            public void onResponse(Executor<UnitInfo> executor, Response<UnitInfo> response) {
                Bundle bundle = new Bundle();
                if (response.code() == 401) {
                    Logger.info("Initialize failed.");
                    bundle.putString("desc", AdiscopeDescription.UNIT_INFO_CLIENT_ERROR);
                    failLoad(unitId, AdiscopeError.INTERNAL_ERROR, bundle);
                    return;
                } else if (!response.isSuccessful()) {
                    bundle.putString("desc", AdiscopeDescription.UNIT_INFO_SERVER_ERROR);
                    failLoad(unitId, AdiscopeError.INTERNAL_ERROR, bundle);
                    Logger.info("Server response failed.");
                    return;
                }

                UnitInfo unitInfo = response.body();
                if (!unitInfo.isActive()) {
                    bundle.putString("desc", AdiscopeDescription.UNIT_INFO_INACTIVE);
                    failLoad(unitId, AdiscopeError.SERVER_SETTING_ERROR, bundle);
                    return;
                }

                if (!unitInfo.isLive()) {
                    bundle.putString("desc", AdiscopeDescription.UNIT_INFO_IS_NOT_LIVE);
                    failLoad(unitId, AdiscopeError.SERVER_SETTING_ERROR, bundle);
                    return;
                }

                if (unitInfo.isTimeLimited()) {
                    bundle.putString("desc", AdiscopeDescription.TIME_LIMIT);
                    failLoad(unitId, AdiscopeError.TIME_LIMIT, bundle);
                    return;
                }

                // A unit that passes every other check but lists no networks ends the load as
                // NO_FILL.
                if (unitInfo.getNetworks().isEmpty()) {
                    bundle.putString("desc", AdiscopeDescription.NO_FILL);
                    failLoad(unitId, AdiscopeError.NO_FILL, bundle);
                    return;
                }
                callback.onResponse(unitInfoRequest, response);

            }

            @Override
            public void onFailure(Executor<UnitInfo> executor, Throwable throwable) {
                Logger.info("Fail to query VideoShowInfo");
                Bundle bundle = new Bundle();
                bundle.putString("desc", AdiscopeDescription.UNIT_INFO_FAILURE + throwable.getLocalizedMessage());
                failLoad(unitId, AdiscopeError.NETWORK_ERROR, bundle);
                callback.onFailure(executor, throwable);
            }

        });
    }

    /**
     * Clearing both flags ends the load; the timeout runnable stays posted but does nothing once
     * these flags are false.
     */
    private void dispatchAdLoaded(final String unitId) {

        loading = false;
        loadStarted = false;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.onRewardedVideoAdLoaded");
                    listener.onRewardedVideoAdLoaded(unitId);
                }
            });
        }
    }

    private void failLoad(final String unitId, final AdiscopeError error, Bundle bundle, boolean doNotFail) {

        // Does nothing unless a load is active, so a second failure for the same load (for
        // example, a timeout after NO_MORE_ITEM) is neither tracked nor dispatched.
        if (!loadStarted && !loading)
            return;

        bundle.putString("unitId", (unitId != null) ? unitId.toUpperCase() : "");
        bundle.putInt("errorCode", error.getCode());
        bundle.putString("userId", AdiscopeSession.getInstance().getUserId());
        EventTracker.getInstance().track("rvLoadFail", bundle);

        // doNotFail tracks the event only and leaves the running load and its queues alone.
        if (doNotFail) {
            return;
        }
        loading = false;
        loadStarted = false;
        pendingNetworks.clear();
        loadedNetworks.clear();

        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.onRewardedVideoAdFailedToLoad : " + error);
                    listener.onRewardedVideoAdFailedToLoad(unitId, error);
                }
            });
        }
    }

    private void failLoad(final String unitId, final AdiscopeError error, Bundle bundle) {
        failLoad(unitId, error, bundle, false);
    }

    /**
     * Clearing both show flags lets show() be accepted again and lets held loads start. The
     * listener call and the rvShowFail event share one post, so the event is tracked only when a
     * listener is set.
     */
    private void failShow(final String unitId, final AdiscopeError error, final Bundle extra) {

        showRequested = false;
        videoShowing = false;
        final String uid = unitId == null ? "" : unitId;

        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.onRewardedVideoAdFailedToShow : " + uid + ", " + error);
                    listener.onRewardedVideoAdFailedToShow(uid, error);
                    extra.putString("unitId", uid.toUpperCase());
                    extra.putInt("errorCode", error.getCode());
                    EventTracker.getInstance().track("rvShowFail", extra);
                }
            });
        }
    }

    /**
     * Fails the load with TIME_OUT only while both flags are still set, so after a success or a
     * failure it does nothing.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadStarted && loading) {
                Bundle bundle = new Bundle();
                bundle.putString("desc", AdiscopeDescription.getTimeOutDescription(timeoutSeconds));
                failLoad(currentUnitId, AdiscopeError.TIME_OUT, bundle);
            }
        }
    };

    /**
     * Only adapters that completed initialization are in the map, so only those are destroyed.
     */
    private void destroyAdapters() {
        for (IMediationRewardedVideoAdAdapter adapter : adapters.values()) {
            adapter.onDestroy();
        }
    }

    /**
     * The values are read when this is called, so a later unitInfo replacement doesn't change an
     * item already handed out.
     */
    private RewardItem createRewardItem() {

        final String rewardUnit = unitInfo.getRewardUnit();
        final long rewardAmount = unitInfo.getRewardAmount();

        return new RewardItem() {
            @Override
            public String getType() {
                return rewardUnit;
            }

            @Override
            public long getAmount() {
                return rewardAmount;
            }
        };
    }

    private void dispatchRewarded(final String unitId, final RewardItem reward) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.onRewarded : " + unitId + (reward != null ? ", " + reward.getType() + ", " + reward.getAmount() : ""));
                    listener.onRewarded(unitId, reward);
                }
            });
        }
    }

    private void dispatchAdClosed(final String unitId) {
        // Clearing this lets the next show() through; closing the ad doesn't start a new load.
        videoShowing = false;

        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.onRewardedVideoAdClosed : " + unitId);
                    listener.onRewardedVideoAdClosed(unitId);
                }
            });
        }
    }

    /**
     * Clears both queues and the unit id, so isLoaded turns false and the next show fails with
     * SHOW_CALLED_BEFORE_LOAD. The load flags and showRequested are left unchanged.
     */
    public void reset() {
        pendingNetworks.clear();
        loadedNetworks.clear();
        currentUnitId = "";
    }

    /**
     * Fire-and-forget: the response is ignored, and a NullPointerException while building the
     * request is logged instead of reaching the reward callback.
     */
    private void sendVideoStats(String unitId, UnitInfo.NetworkMeta networkMeta) {
        try {
            String key = AdiscopeSession.getInstance().getSignature(unitId);
            final Executor<Void> executor = NetworkService.requestBuilder().
                    buildVideoStats(unitId, networkMeta.getName(), networkMeta.getInstanceName(), key);
            NetworkService.client().execute(executor, new Callback<Void>() {
                @Override
                public void onResponse(Executor<Void> executor, Response<Void> response) {

                }

                @Override
                public void onFailure(Executor<Void> executor, Throwable throwable) {

                }
            });
        } catch (NullPointerException e) {
            Logger.error("postVideoStatsView params not found exception : " + e);
        }
    }

    /**
     * Fills the event fields shared across callbacks. Network version and placement id stay ""
     * unless a registered adapter reports a version. The placement id is read from this network's
     * server parameters under the adapter's key.
     */
    private Bundle buildEventBundle(Bundle bundle, UnitInfo.NetworkMeta networkMeta) {
        IMediationRewardedVideoAdAdapter adapter = adapters.get(networkMeta.getName());
        String networkVersion = "";
        String placementId = "";
        if (adapter != null && adapter.getVersionName() != null) {
            networkVersion = adapter.getVersionName();
            placementId = networkMeta.getServerParameters().get(adapter.getPlacementIdKey());
        }
        // Adapters may pass null extras, so a fresh bundle replaces them.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("network", networkMeta.getName());
        bundle.putString("adiscopeTraceId", networkMeta.getAdiscopeTraceId());
        bundle.putString("networkVersion", networkVersion);
        bundle.putString("ecpm", networkMeta.getEcpm());
        bundle.putString("placement_id", placementId);
        bundle.putString("unitId", networkMeta.getUnitName());
        bundle.putString("instanceName", networkMeta.getInstanceName());
        bundle.putString("userId", AdiscopeSession.getInstance().getUserId());
        return bundle;
    }
}
