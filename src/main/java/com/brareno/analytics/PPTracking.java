/*
 * Sends tracking events to the platform server. logTrackingEvent builds an authenticated POST
 * whose app_id fills the path template, while the event name and data go into the form body. A
 * bare PPCallback receives the outcome and drops every stage. The single instance is reached only
 * through Factory.
 */
package com.brareno.analytics;

import android.content.Context;

import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.google.gson.reflect.TypeToken;

/** Sends the app's tracking events on to the platform server; their outcome is not reported. */
public class PPTracking {
	/**
	 * Private, so Factory's INSTANCE is the only instance.
	 */
	private PPTracking() {
	}

	/**
	 * Traced through PPNetwork.execute: app_id "7" gives the path "/tracking/7/event", and the
	 * body is "event_name=...&event_data=..." URL-encoded.
	 */
	public void logTrackingEvent(Context context, String name, String json) {
		PPRequest<JsonResult<Boolean>> request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
				"/tracking/{app_id}/event", new TypeToken<JsonResult<Boolean>>() {}.getType());
		request.addParam("app_id", PPApp.getAppId());
		request.addParam("event_name", name);
		request.addParam("event_data", json);
		// This callback wraps nothing, so success and failure alike go unheard apart from
		// PPNetwork's warning log.
		PPNetwork.requestCallback(request, new PPCallback<Boolean>());
	}

	public static class Factory {
		private static final PPTracking INSTANCE = new PPTracking();

		private Factory() {
		}

		public static PPTracking getInstance() {
			return INSTANCE;
		}
	}
}
