/*
 * Exercises PPPushApi calls against a PlatformServer started for each test at the pp_server_https
 * address. Every callback step is recorded into heard. Each call is expected to report "prepare",
 * then "complete", then one success value or failure, so tests wait for the list to reach the next
 * multiple of three before asserting. server.state is seeded or read to check both what the API
 * sent and what it returned.
 */
package com.brareno.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.model.PPStore;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;
import com.brareno.push.util.PPFcmUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PlatformServer;
import testsupport.Async;

@RunWith(RobolectricTestRunner.class)
public class PPPushApiTest {
    private final List<Object> heard = new ArrayList<>();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PPBase.Factory.getInstance().init(app);
        server = PlatformServer.start(PPAppUtil.getString(app, "pp_server_https"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updatePushAllowReachesTheServer() {
        PPPushApi.updatePushAllow(true, recorder());
        // Three entries: the two step markers, then the allow flag, which comes back as the
        // success value.
        Async.await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("prepare", "complete", true), heard);
    }

    @Test
    public void updatePushAllowFailsWhenTheServerIsStopped() {
        // With the server stopped the request fails at the connection. It must still report
        // prepare and complete, then end in a PPNetworkException.
        server.stop();
        PPPushApi.updatePushAllow(true, recorder());
        Async.await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("prepare", "complete"), heard.subList(0, 2));
        assertTrue(heard.get(2) instanceof PPNetworkException);
    }

    @Test
    public void pushTokenIsRegisteredAndRenewedAfterDelete() {
        Application app = RuntimeEnvironment.getApplication();
        PPPurchaseConfig.setStore(PPStore.GOOGLEPLAY);
        // The token read here must be both returned in the result and stored on the server as
        // device_token. After deleteFcmToken, a new call must give a different token.
        String token = PPFcmUtil.getFcmToken(app);
        PPPushApi.registerPushToken(token, recorder());
        Async.await(() -> heard.size() == 3);
        assertEquals(token, ((RegisterTokenResult) heard.get(2)).getDeviceToken());
        assertEquals(token, server.state.get("device_token"));

        PPFcmUtil.deleteFcmToken(app);
        assertNotEquals(token, PPFcmUtil.getFcmToken(app));
    }

    @Test
    public void pushSettingsAndRewardsComeFromTheServer() {
        // The seeded topics come back in order, so index 1 of the returned list is "event".
        server.state.put("topics", Arrays.asList("notice", "event"));
        PPPushApi.updatePushAllow(false, recorder());
        // Each call waits for its three entries before the next one starts, so the success values
        // sit at indices 2, 5 and 8.
        Async.await(() -> heard.size() == 3);
        PPPushApi.requestSubscribedToTopic(recorder());
        Async.await(() -> heard.size() == 6);
        PPPushApi.requestPushReward("p1", "{\"gold\":100}", recorder());
        Async.await(() -> heard.size() == 9);

        assertEquals(false, heard.get(2));
        assertEquals("event", ((List<PushTopic>) heard.get(5)).get(1).getTopic());
        assertEquals("{\"gold\":100}", heard.get(8));
        // The reward JSON is stored under "reward:" plus the push id and returned unchanged as the
        // success value.
        assertEquals("{\"gold\":100}", server.state.get("reward:p1"));
    }

    /**
     * Unlike the other tests' recorders, this one also logs onPrepare and onComplete, which is
     * what gives every call three entries.
     */
    private <T> PPCallback<T> recorder() {
        return new PPCallback<T>() {
            @Override
            public void onPrepare() {
                heard.add("prepare");
            }

            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onSuccess(T value) {
                heard.add(value);
            }

            @Override
            public void onFail(PPException e) {
                heard.add(e);
            }
        };
    }
}
