/*
 * Base class for Google sign-in fragments in the SNS layer, reporting the GOOGLE provider and the
 * resource name "pp_google_app_id". initialize builds a GoogleSignInClient only when Play services
 * reports success, requesting a server auth code, an ID token and an email with mSnsAppId. signOut
 * depends on that client and tolerates its absence. Connection failures become a PPSnsException
 * passed to onFail.
 */
package com.brareno.sns.fragment.google;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

import java.util.Locale;

@SuppressWarnings("ResultOfMethodCallIgnored")
abstract class PPGoogleFragment extends PPSnsFragment implements GoogleApiClient.OnConnectionFailedListener {
	protected static PPLogger logger = PPLoggerFactory.getLogger(PPGoogleFragment.class);
	protected final int RC_SIGN_IN = 9003;
	/**
	 * Stays null when Play services is unavailable, which is why signOut checks it before use.
	 */
	protected GoogleSignInClient mGoogleSignInClient;

	@Override
	public SnsProvider getSnsProvider() {
		logger.d("getSnsProvider");

		return SnsProvider.GOOGLE;
	}

	@Override
	protected String getResourceAppId() {
		logger.d("getResourceAppId");

		return "pp_google_app_id";
	}

	@Override
	protected void initialize() {
		logger.d("initialize");

		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		int result = api.isGooglePlayServicesAvailable(getContext());
		boolean isAvailable = (result == ConnectionResult.SUCCESS);
		logger.d("isAvailable" + isAvailable);
		// Unlike PPFcmUtil, even a user-resolvable status stops setup here and leaves the client
		// null.
		if (!isAvailable) {
			if (api.isUserResolvableError(result)) {
				logger.w("check GooglePlayService resultCode : %d", result);
			} else {
				logger.w("check GooglePlayService This device is not supported.");
			}
			return;
		}


		// The same id is the server client id for both the auth code request and the ID token
		// request.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestServerAuthCode(mSnsAppId)
				.requestIdToken(mSnsAppId)
				.requestEmail()
				.build();

		mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
	}

	/**
	 * Every path calls onPrepare, onComplete and then onSuccess(null) in that order, so callers
	 * see the same sequence whatever the account state.
	 */
	protected void signOut(final PPCallback<Void> callback) {
		// A silent sign-in first checks whether an account is signed in. If it fails there is
		// nothing to sign out, and the callback still reports success. The same holds without
		// Play services, where initialize built no client.
		if (mGoogleSignInClient == null) {
			callback.onPrepare();
			callback.onComplete();
			callback.onSuccess(null);
			return;
		}
		Task<GoogleSignInAccount> silentSignIn = mGoogleSignInClient.silentSignIn();
		silentSignIn.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				logger.d("Auth.GoogleSignInApi.silentSignIn");

				if (task.getException() != null) {
					callback.onPrepare();
					callback.onComplete();
					callback.onSuccess(null);
					return;
				}

				// The sign-out task's result is not examined; success is reported once the task
				// completes, whatever its outcome.
				mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						logger.d("Auth.GoogleSignInApi.signOut");

						callback.onPrepare();
						callback.onComplete();
						callback.onSuccess(null);
					}
				});
			}
		});
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		logger.d("onConnectionFailed");

		// For example, error code 7 with no message gives "Google onConnectionFailed errorCode :
		// 7, errorMessage null".
		String msg = String.format(Locale.getDefault(), "Google onConnectionFailed errorCode : %d, errorMessage %s", connectionResult.getErrorCode(), connectionResult.getErrorMessage());

		onFail(new PPSnsException(getSnsProvider(), msg));
	}
}
