package com.fendabex.adiscope.core.analytics;

import android.os.Bundle;

import com.fendabex.adiscope.core.event.EventSender;

/**
 * Posts each analytics event to the ad server, without waiting for the outcome.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(String name, Bundle bundle) {
        EventSender.getInstance().send("events/" + name, bundle);
    }
}
