package com.brareno.network.model;

/** Which server address a request goes to: the setting pp_server_http or pp_server_https. */
public enum HttpScheme {
	HTTP, HTTPS
}
