package com.brareno.app.util;

import android.content.Context;

public class PPAppUtil {
	private PPAppUtil() {
	}

	/** The app's string resource of this name, or "" when there is none. */
	public static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
