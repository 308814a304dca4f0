package com.brareno.sns;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.sns.fragment.google.PPGoogleLogoutFragment;

/** Google sign-in calls of the platform SDK. */
public class PPSnsGoogle {
	private PPSnsGoogle() {
	}

	/**
	 * Signs the Google account out in PPActivity. The activity must hand its onActivityResult to
	 * PPCallbackManager, which gives the outcome to the callback.
	 */
	public static void logout(Activity activity, PPCallback<Void> callback) {
		Intent intent = new Intent(activity, PPActivity.class);
		intent.putExtra("content", PPGoogleLogoutFragment.class.getName());
		activity.startActivityForResult(intent, PPCallbackManager.registerCallback(callback));
	}
}
