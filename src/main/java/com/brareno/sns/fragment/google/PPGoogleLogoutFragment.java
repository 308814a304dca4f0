/*
 * Signs the user out of Google and reports success to the base fragment, both when sign-out
 * finishes and when the connection fails.
 */
package com.brareno.sns.fragment.google;

import com.google.android.gms.common.ConnectionResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public class PPGoogleLogoutFragment extends PPGoogleFragment {
	protected static PPLogger logger = PPLoggerFactory.getLogger(PPGoogleLogoutFragment.class);

	@Override
	protected boolean run() {
		logger.d("run");

		signOut(new PPCallback<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				logger.d("PPGoogleLogoutFragment.this.onSuccess");

				PPGoogleLogoutFragment.this.onSuccess(null);
			}
		});

		return true;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		logger.d("onConnectionFailed");

		// This replaces the parent's onFail path, so a connection failure still ends the logout as
		// a success.
		onSuccess(null);
	}
}
