package com.brareno.sns.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.exception.PPException;
import com.brareno.sns.model.SnsProvider;

import java.io.Serializable;

/**
 * Headless fragment that runs one SNS call in PPActivity and reports the outcome by setting the
 * host activity's result and finishing it.
 */
public abstract class PPSnsFragment extends Fragment {
	/** The app's id at the SNS, the string resource named by getResourceAppId(). */
	protected String mSnsAppId;

	public abstract SnsProvider getSnsProvider();

	protected abstract String getResourceAppId();

	protected abstract void initialize();

	/** Starts the call; its outcome arrives through onSuccess or onFail. */
	protected abstract boolean run();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSnsAppId = PPAppUtil.getString(getActivity(), getResourceAppId());
		initialize();
		run();
	}

	/** RESULT_OK with the value under "value". */
	protected void onSuccess(Serializable value) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("value", value);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** RESULT_CANCELED with the exception under "exception". */
	protected void onFail(PPException exception) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("exception", exception);
		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();
	}
}
