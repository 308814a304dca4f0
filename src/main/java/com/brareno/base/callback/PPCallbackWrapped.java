package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

/**
 * A callback of one type that reports to an original callback of another: prepare, complete and
 * fail go to the original; a success is turned into the original's type by onOriginalSuccess.
 */
public class PPCallbackWrapped<T, S> extends PPCallback<S> {
	protected PPCallback<T> mOriginal;

	public PPCallbackWrapped(PPCallback<T> original) {
		mOriginal = original;
	}

	public void onOriginalSuccess(T data) {
		mOriginal.onSuccess(data);
	}

	@Override
	public void onPrepare() {
		mOriginal.onPrepare();
	}

	@Override
	public void onComplete() {
		mOriginal.onComplete();
	}

	@Override
	public void onFail(PPException e) {
		mOriginal.onFail(e);
	}
}
