/*
 * Fetches or deletes the Firebase Cloud Messaging token for the app's sender id, synchronously.
 * Both public methods pass the same gates in the same order: a Play services check, a non-empty
 * "google_app_id" and "gcm_defaultSenderId" from the string resources, and creation of the default
 * FirebaseApp if none exists yet. Any exception is logged and swallowed, so getFcmToken answers
 * null and deleteFcmToken simply returns.
 */
package com.brareno.push.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPFcmUtil {
	private static PPLogger logger = PPLoggerFactory.getLogger(PPFcmUtil.class);

	/**
	 * Fetches the FCM token for the configured sender id.
	 *
	 * @return the FCM token, or null if it could not be obtained
	 */
	public static String getFcmToken(Context context) {
		try {
			if (!checkPlayServices(context)) {
				logger.e("Firebase error, Google Play service is not available.");
				return null;
			}

			// This value is only checked for emptiness; TextUtils.isEmpty treats null and ""
			// alike, so a missing resource stops the flow before Firebase is touched.
			String googleAppId = PPAppUtil.getString(context, "google_app_id");
			if (TextUtils.isEmpty(googleAppId)) {
				logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
				return null;
			}

			String fcmSenderId = PPAppUtil.getString(context, "gcm_defaultSenderId");
			if (TextUtils.isEmpty(fcmSenderId)) {
				logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
				return null;
			}

			// The app is initialized only when none exists, because Firebase rejects creating the
			// default app a second time.
			if (FirebaseApp.getApps(context).isEmpty()) {
				FirebaseApp.initializeApp(context);
			}

			// The sender id is the audience and "FCM" the scope; deleteFcmToken uses the same
			// pair.
			return FirebaseInstanceId.getInstance().getToken(fcmSenderId, "FCM");
		} catch (Exception e) {
			logger.e("Failed to complete fcm token", e);
			return null;
		}
	}

	/**
	 * Deletes the FCM token for the configured sender id.
	 */
	public static void deleteFcmToken(Context context) {
		try {
			if (!checkPlayServices(context)) {
				logger.e("Firebase error, Google Play service is not available.");
				return;
			}

			String googleAppId = PPAppUtil.getString(context, "google_app_id");
			if (TextUtils.isEmpty(googleAppId)) {
				logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
				return;
			}

			String fcmSenderId = PPAppUtil.getString(context, "gcm_defaultSenderId");
			if (TextUtils.isEmpty(fcmSenderId)) {
				logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
				return;
			}

			if (FirebaseApp.getApps(context).isEmpty()) {
				FirebaseApp.initializeApp(context);
			}

			FirebaseInstanceId.getInstance().deleteToken(fcmSenderId, "FCM");
		} catch (Exception e) {
			logger.e("Failed to delete gcm token", e);
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private static boolean checkPlayServices(Context context) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		// A user-resolvable status, such as an outdated Play services, only logs a warning and
		// still counts as available. The Firebase calls are then attempted, and any failure lands
		// in the callers' catch blocks.
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				logger.w("checkPlayService, resultCode : %d", result);
				return true;
			} else {
				logger.e("checkPlayService, This device is not supported.");
				return false;
			}
		}

		return true;
	}
}
