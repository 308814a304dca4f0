package com.brareno.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brareno.base.manager.PPDataCacheManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Local pushes. Each is an alarm under its id that fires after a delay and hands its message to
 * PPPushLocalReceiver, which posts it. The ids registered are kept (PPDataCacheManager), so that
 * cancelAllPush reaches them after the app has restarted.
 */
public class PPPushLocal {
	static final String EXTRA_PUSH_ID = "pushId";
	static final String EXTRA_MESSAGE = "message";
	private static final String KEY_PUSH_IDS = "localPushIds";

	private PPPushLocal() {
	}

	/** Posts the message (JSON with "title" and "content") intervalMillis from now; replaces a push of the same id. */
	public void registerPush(Context context, int pushId, long intervalMillis, String messageJson) {
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis,
				operation(context, pushId, messageJson));
		Set<String> ids = registeredIds();
		ids.add(String.valueOf(pushId));
		PPDataCacheManager.putString(KEY_PUSH_IDS, TextUtils.join(",", ids));
	}

	/** Cancels every push registered and not cancelled yet. */
	public void cancelAllPush(Context context) {
		for (String id : registeredIds()) {
			PendingIntent operation = operation(context, Integer.parseInt(id), null);
			alarmManager(context).cancel(operation);
			operation.cancel();
		}
		PPDataCacheManager.remove(KEY_PUSH_IDS);
	}

	private static Set<String> registeredIds() {
		String ids = PPDataCacheManager.getString(KEY_PUSH_IDS, "");
		return ids.isEmpty() ? new LinkedHashSet<String>() : new LinkedHashSet<>(Arrays.asList(ids.split(",")));
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent operation(Context context, int pushId, String messageJson) {
		Intent intent = new Intent(context, PPPushLocalReceiver.class)
				.putExtra(EXTRA_PUSH_ID, pushId)
				.putExtra(EXTRA_MESSAGE, messageJson);
		return PendingIntent.getBroadcast(context, pushId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static class Factory {
		private static final PPPushLocal INSTANCE = new PPPushLocal();

		private Factory() {
		}

		public static PPPushLocal getInstance() {
			return INSTANCE;
		}
	}
}
