/*
 * Reads and writes strings in the private "pp_data_cache" preferences, reached through PPBase's
 * application context, so PPBase.init must have run first. A missing key returns the caller's
 * default.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareno.base.PPBase;

/** Small values kept across runs, in the app's SharedPreferences. */
public class PPDataCacheManager {
	private static final String PREFS_NAME = "pp_data_cache";

	private PPDataCacheManager() {
	}

	public static String getString(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background.
		prefs().edit().putString(key, value).apply();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	private static SharedPreferences prefs() {
		return PPBase.Factory.getInstance().getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
