/*
 * The HTTP verb a PPRequest is sent with: GET or POST.
 */
package com.brareno.network.model;

public enum HttpMethod {
	GET, POST
}
