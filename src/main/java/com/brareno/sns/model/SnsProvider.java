package com.brareno.sns.model;

/** The SNS an account signs in with. */
public enum SnsProvider {
	GOOGLE
}
