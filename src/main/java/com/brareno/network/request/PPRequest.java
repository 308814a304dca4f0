package com.brareno.network.request;

import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the platform server. A {name} in the path takes the value of the param of that
 * name, which is then not sent again. The answer is parsed into the given type.
 */
public class PPRequest<T> {
	private final HttpScheme mScheme;
	private final HttpMethod mMethod;
	private final String mPath;
	private final Type mType;
	private final Map<String, Object> mParams = new LinkedHashMap<>();
	private final Map<String, String> mHeaders = new LinkedHashMap<>();

	public PPRequest(HttpScheme scheme, HttpMethod method, String path, Type type) {
		mScheme = scheme;
		mMethod = method;
		mPath = path;
		mType = type;
	}

	public void addParam(String name, Object value) {
		mParams.put(name, value);
	}

	protected void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public HttpScheme getScheme() {
		return mScheme;
	}

	public HttpMethod getMethod() {
		return mMethod;
	}

	public String getPath() {
		return mPath;
	}

	public Type getType() {
		return mType;
	}

	public Map<String, Object> getParams() {
		return mParams;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}
}
