package com.brareno.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.network.exception.PPNetworkException;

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
        Async.await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("prepare", "complete", true), heard);
    }

    @Test
    public void updatePushAllowFailsWhenTheServerIsStopped() {
        server.stop();
        PPPushApi.updatePushAllow(true, recorder());
        Async.await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("prepare", "complete"), heard.subList(0, 2));
        assertTrue(heard.get(2) instanceof PPNetworkException);
    }

    private PPCallback<Boolean> recorder() {
        return new PPCallback<Boolean>() {
            @Override
            public void onPrepare() {
                heard.add("prepare");
            }

            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onSuccess(Boolean allowed) {
                heard.add(allowed);
            }

            @Override
            public void onFail(PPException e) {
                heard.add(e);
            }
        };
    }
}
