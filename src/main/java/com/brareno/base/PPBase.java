package com.brareno.base;

import android.content.Context;

/**
 * Holds the application context for the platform SDK. The game calls
 * PPBase.Factory.getInstance().init(context) once at start, before any other platform call.
 */
public class PPBase {
	private Context mAppContext;

	private PPBase() {
	}

	public void init(Context context) {
		mAppContext = context.getApplicationContext();
	}

	public Context getAppContext() {
		return mAppContext;
	}

	public static class Factory {
		private static final PPBase INSTANCE = new PPBase();

		private Factory() {
		}

		public static PPBase getInstance() {
			return INSTANCE;
		}
	}
}
