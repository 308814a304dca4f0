package com.brareno.auth.request;

import android.content.Context;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

import java.lang.reflect.Type;

/**
 * A request that carries the app's credentials (the string resources pp_app_id, pp_app_key and
 * pp_app_secret) in its headers, so the params stay as the caller set them.
 */
public class PPRequestAuth<T> extends PPRequest<T> {

	public PPRequestAuth(HttpScheme scheme, HttpMethod method, String path, Type type) {
		super(scheme, method, path, type);
		Context context = PPBase.Factory.getInstance().getAppContext();
		addHeader("X-PP-App-Id", PPAppUtil.getString(context, "pp_app_id"));
		addHeader("X-PP-App-Key", PPAppUtil.getString(context, "pp_app_key"));
		addHeader("X-PP-App-Secret", PPAppUtil.getString(context, "pp_app_secret"));
	}
}
