package com.brareno.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;

/**
 * Keeps the callbacks of activities started for a result, by request code. The activity that
 * started them hands its onActivityResult here.
 */
public class PPCallbackManager {
	/** Request codes stay in 16 bits, as FragmentActivity requires. */
	private static final int FIRST_REQUEST_CODE = 0xA000;
	private static final int LAST_REQUEST_CODE = 0xFFFF;
	private static final SparseArray<PPCallback<Object>> sCallbacks = new SparseArray<>();
	private static int sNextRequestCode = FIRST_REQUEST_CODE;

	private PPCallbackManager() {
	}

	/** Returns the request code to start the activity with. */
	@SuppressWarnings("unchecked")
	public static synchronized int registerCallback(PPCallback<?> callback) {
		int requestCode = sNextRequestCode;
		sNextRequestCode = requestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
		sCallbacks.put(requestCode, (PPCallback<Object>) callback);
		return requestCode;
	}

	/**
	 * RESULT_OK gives onSuccess with the "value" extra, any other result onFail with the
	 * "exception" extra (a cancel when it holds no PPException). Returns false for a request code not
	 * registered here.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		PPCallback<Object> callback;
		synchronized (PPCallbackManager.class) {
			callback = sCallbacks.get(requestCode);
			sCallbacks.remove(requestCode);
		}
		if (callback == null) {
			return false;
		}

		if (resultCode == Activity.RESULT_OK) {
			callback.onSuccess(data == null || data.getExtras() == null ? null : data.getExtras().get("value"));
		} else {
			Object exception = data == null ? null : data.getSerializableExtra("exception");
			callback.onFail(exception instanceof PPException ? (PPException) exception : new PPCancelException());
		}
		return true;
	}
}
