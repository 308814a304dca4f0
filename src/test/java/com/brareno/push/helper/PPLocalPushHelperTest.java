/*
 * Tests how PPLocalPushHelper turns the server's personal push config into scheduled alarms and
 * posted notifications. setPersonalInfo seeds the server with a registration flag, member id, next
 * push time, three cycles and the notification text. check runs
 * checkAndRegisterLocalPushOnFirstLogin and waits for success. scheduled lists the alarm manager's
 * pending alarms in sorted order. The tests then fire an alarm, repeat the check, delete the
 * stored info or supply a context whose alarm service throws.
 */
package com.brareno.push.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;
import testsupport.Async;

@RunWith(RobolectricTestRunner.class)
public class PPLocalPushHelperTest {
    /**
     * One hour in milliseconds. It sets next push times an hour ahead or behind and spaces the
     * expected daily alarms.
     */
    private static final long HOUR = 3600000L;
    private final List<Object> heard = new ArrayList<>();
    private Application app;
    private ShadowAlarmManager alarms;
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PPBase.Factory.getInstance().init(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        server = PlatformServer.start(PPAppUtil.getString(app, "pp_server_https"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dailyPushesAreScheduledOncePerDayAndPostedUntilDeleted() {
        // The next push is one hour away and there are three cycles, so alarms are expected at
        // +1h, +25h and +49h after check starts, that is 24*cycle-23 hours.
        setPersonalInfo("Y", 123456, System.currentTimeMillis() + HOUR);
        long now = check();
        List<ScheduledAlarm> scheduled = scheduled();
        assertEquals(3, scheduled.size());
        for (int cycle = 1; cycle <= 3; cycle++) {
            ScheduledAlarm alarm = scheduled.get(cycle - 1);
            // Request codes are the member id times 10000 plus the cycle index, so member 123456
            // gives 1234560000, 1234560001 and 1234560002.
            assertEquals(1234560000 + cycle - 1, shadowOf(alarm.operation).getRequestCode());
            // The one-minute tolerance covers the time between check() taking its start time and
            // the helper scheduling the alarm.
            assertEquals(now + (24 * cycle - 23) * HOUR, alarm.getTriggerAtMs(), 60000);
            // The "message" extra is JSON. Gson parses its numbers into a Map as doubles, so cycle
            // and gsn are read through Number.intValue.
            Map<?, ?> message = PPGsonManager.getInstance().fromJson(
                    shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"), Map.class);
            assertEquals("Daily gift", message.get("title"));
            assertEquals("Come back for free coins", message.get("content"));
            assertEquals(cycle, ((Number) message.get("cycle")).intValue());
            assertEquals(123456, ((Number) message.get("gsn")).intValue());
        }

        // Firing the first alarm and idling the main looper posts a notification whose id equals
        // that alarm's request code, 1234560000.
        alarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1234560000);
        assertEquals("Daily gift", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for free coins", posted.extras.getString(Notification.EXTRA_TEXT));
        assertNotEquals(0, posted.getSmallIcon().getResId());

        // The same day another member's info would be scheduled only if it were fetched; the first has fired.
        setPersonalInfo("Y", 111111, System.currentTimeMillis() + HOUR);
        check();
        // Only the two alarms that have not fired remain. The repeat check neither schedules
        // member 123456's first push again nor adds any alarms for 111111.
        assertEquals(scheduled.subList(1, 3), scheduled());

        // Deleting clears the pending alarms and the stored state, so the next check schedules
        // again from the current server info, now member 111111 with codes starting at 1111110000.
        PPLocalPushHelper.deleteLocalPushInfo();
        assertEquals(0, scheduled().size());
        check();
        assertEquals(1111110000, shadowOf(scheduled().get(0).operation).getRequestCode());
    }

    @Test
    public void nothingIsScheduledWhenNotRequiredOrPast() {
        // A flag of "N" schedules nothing. deleteLocalPushInfo runs between the two checks so the
        // second one is judged on a next push time that has already passed, which must schedule
        // nothing as well.
        setPersonalInfo("N", 123456, System.currentTimeMillis() + HOUR);
        check();
        PPLocalPushHelper.deleteLocalPushInfo();
        setPersonalInfo("Y", 123456, System.currentTimeMillis() - HOUR);
        check();
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void aSchedulerThatThrowsFailsTheCheck() {
        setPersonalInfo("Y", 123456, System.currentTimeMillis() + HOUR);
        // Only the alarm service lookup throws. The test expects its message to reach onFail
        // unchanged as a PPException.
        Context noAlarms = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                if (ALARM_SERVICE.equals(name)) {
                    throw new IllegalStateException("Maximum limit of concurrent alarms reached");
                }
                return super.getSystemService(name);
            }
        };
        assertEquals("Maximum limit of concurrent alarms reached", ((PPException) run(noAlarms)).getMessage());
    }

    private void setPersonalInfo(String registerYN, long memberId, long nextPushTime) {
        Map<String, Object> config = new HashMap<>();
        config.put("memberId", memberId);
        config.put("nextPushTime", nextPushTime);
        config.put("cycleCnt", 3);
        config.put("pushTitle", "Daily gift");
        config.put("pushBody", "Come back for free coins");
        server.state.put("push_personal_yn", registerYN);
        server.state.put("push_personal_config", config);
    }

    /** Runs the check and waits for its success; returns when it started. */
    private long check() {
        // The start time is taken before the check runs, so the expected trigger times are
        // measured from a moment no later than the scheduling.
        long start = System.currentTimeMillis();
        assertEquals("success", run(app));
        return start;
    }

    /** Runs the check and waits for its outcome: "success" or the failure. */
    private Object run(Context context) {
        // The outcome of this call is the entry at index "before", so run returns the right entry
        // even when earlier outcomes are still in the list.
        int before = heard.size();
        PPLocalPushHelper.checkAndRegisterLocalPushOnFirstLogin(context, new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                heard.add("success");
            }

            @Override
            public void onFail(PPException e) {
                heard.add(e);
            }
        });
        Async.await(() -> heard.size() > before);
        return heard.get(before);
    }

    /**
     * A sorted copy keeps alarms in trigger-time order, so index 0 is cycle 1 and slicing it
     * matches the expected cycles.
     */
    private List<ScheduledAlarm> scheduled() {
        List<ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        Collections.sort(scheduled);
        return scheduled;
    }
}
