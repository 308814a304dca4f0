package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

/**
 * Receives the stages of an asynchronous call. Each stage is handed on to the wrapped callback,
 * when there is one.
 */
public class PPCallback<T> {
	protected PPCallback<T> mCallback;

	public PPCallback() {
	}

	public PPCallback(PPCallback<T> callback) {
		mCallback = callback;
	}

	public void onPrepare() {
		if (mCallback != null) {
			mCallback.onPrepare();
		}
	}

	public void onComplete() {
		if (mCallback != null) {
			mCallback.onComplete();
		}
	}

	public void onSuccess(T data) {
		if (mCallback != null) {
			mCallback.onSuccess(data);
		}
	}

	public void onFail(PPException e) {
		if (mCallback != null) {
			mCallback.onFail(e);
		}
	}
}
