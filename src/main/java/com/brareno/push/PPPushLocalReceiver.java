/*
 * Turns a fired local-push alarm into a notification. The message JSON in the intent is parsed
 * into a map, a channel is ensured on Android O and later, and the notification is posted under
 * the push's id.
 */
package com.brareno.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brareno.base.manager.PPGsonManager;

import java.util.Map;

/**
 * Posts a local push (PPPushLocal) as a notification when its alarm fires: the message's "title"
 * and "content", with the app's notification icon.
 */
public class PPPushLocalReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "pp_local_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		Map<?, ?> message = PPGsonManager.getInstance().fromJson(intent.getStringExtra(PPPushLocal.EXTRA_MESSAGE), Map.class);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, a notification needs a channel; creating one again with the same
			// id does not add a second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getResources().getIdentifier("gcm_notification_icon", "drawable", context.getPackageName()))
				.setContentTitle((String) message.get("title"))
				.setContentText((String) message.get("content"))
				.setAutoCancel(true);
		// The notification is posted under the push id, so a later push with the same id replaces
		// one still shown; 0 is used when the extra is absent.
		manager.notify(intent.getIntExtra(PPPushLocal.EXTRA_PUSH_ID, 0), builder.build());
	}
}
