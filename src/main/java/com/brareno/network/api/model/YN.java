/*
 * A yes/no flag with exactly two constants, Y and N.
 */
package com.brareno.network.api.model;

public enum YN {
	Y, N
}
