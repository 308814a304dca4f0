package com.brareno.base.manager;

import com.google.gson.Gson;

/** The one Gson of the platform SDK. */
public class PPGsonManager {
	private static final Gson GSON = new Gson();

	private PPGsonManager() {
	}

	public static Gson getInstance() {
		return GSON;
	}
}
