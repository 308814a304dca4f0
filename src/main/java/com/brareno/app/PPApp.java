package com.brareno.app;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;

public class PPApp {
	private PPApp() {
	}

	/** The app's platform id, the string resource pp_app_id. */
	public static String getAppId() {
		return PPAppUtil.getString(PPBase.Factory.getInstance().getAppContext(), "pp_app_id");
	}
}
