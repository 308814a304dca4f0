package com.brareno.sns.exception;

import com.brareno.base.exception.PPException;
import com.brareno.sns.model.SnsProvider;

/** A failure of an SNS sign-in or sign-out, with the provider it came from. */
public class PPSnsException extends PPException {
	private static final long serialVersionUID = 1L;
	private final SnsProvider mSnsProvider;

	public PPSnsException(SnsProvider snsProvider, String message) {
		super(message);
		mSnsProvider = snsProvider;
	}
}
