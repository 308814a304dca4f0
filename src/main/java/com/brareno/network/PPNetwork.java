/*
 * Sends requests to the platform server and reports back on the main thread. requestCallback posts
 * onPrepare, runs execute on a pooled thread, and maps the answer to data or a PPException. It
 * then posts onComplete followed by exactly one of onSuccess or onFail. execute fills {name}
 * templates in the path from the params, sends the remaining params as a query string (GET) or a
 * form body (POST), and parses the reply into the request's type.
 */
package com.brareno.network;

import android.os.Handler;
import android.os.Looper;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the platform server, whose address for each HttpScheme is the setting
 * pp_server_http or pp_server_https. The request runs off the main thread; the callback hears
 * onPrepare, onComplete, then onSuccess with the answer's data or onFail, all on the main thread.
 */
public class PPNetwork {
	private static PPLogger logger = PPLoggerFactory.getLogger(PPNetwork.class);
	/**
	 * Going past either timeout raises SocketTimeoutException, which is reported as
	 * PPTimeoutException.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 10000;
	private static final int READ_TIMEOUT_MILLIS = 20000;
	/**
	 * A cached pool gives each concurrent request its own thread, so replies to separate requests
	 * may come back in any order.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private PPNetwork() {
	}

	public static <T> void requestCallback(final PPRequest<JsonResult<T>> request, final PPCallback<T> callback) {
		// Both this post and the later one go to the same main-thread handler, which runs them in
		// order, so onPrepare always comes before onComplete.
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onPrepare();
			}
		});
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				T data = null;
				PPException error = null;
				try {
					JsonResult<T> result = execute(request);
					// Gson returns null for an empty body, and that case is reported as "Empty
					// answer".
					if (result == null) {
						error = new PPNetworkException("Empty answer");
					} else if (!result.isResult()) {
						// The server answered but marked the call failed; its message is passed on
						// as a plain PPException.
						error = new PPException(result.getMessage());
					} else {
						data = result.getData();
					}
				} catch (SocketTimeoutException e) {
					error = new PPTimeoutException(e.getMessage(), e);
				} catch (IOException | JsonParseException e) {
					error = new PPNetworkException(e.getMessage(), e);
				}
				// Final copies are needed so the main-thread Runnable can read the outcome.
				final T success = data;
				final PPException failure = error;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onComplete();
						// Success depends only on there being no failure, so a successful result
						// without data gives onSuccess(null).
						if (failure == null) {
							callback.onSuccess(success);
						} else {
							logger.w("Request %s failed: %s", request.getPath(), failure.getMessage());
							callback.onFail(failure);
						}
					}
				});
			}
		});
	}

	private static <T> JsonResult<T> execute(PPRequest<JsonResult<T>> request) throws IOException {
		String path = request.getPath();
		StringBuilder query = new StringBuilder();
		// Example: path "/tracking/{app_id}/event" with params app_id=7 and event_name="a b"
		// becomes "/tracking/7/event" with the query "event_name=a+b".
		for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
			String value = String.valueOf(param.getValue());
			String template = "{" + param.getKey() + "}";
			if (path.contains(template)) {
				// String.replace swaps every occurrence of the template, and the value is
				// URL-encoded as well.
				path = path.replace(template, encode(value));
			} else {
				query.append(query.length() == 0 ? "" : "&").append(encode(param.getKey())).append('=').append(encode(value));
			}
		}

		String server = PPAppUtil.getString(PPBase.Factory.getInstance().getAppContext(),
				request.getScheme() == HttpScheme.HTTPS ? "pp_server_https" : "pp_server_http");
		boolean post = request.getMethod() == HttpMethod.POST;
		// For POST the query goes into the body instead, and a GET with no params gets no "?".
		URL url = new URL(server + path + (post || query.length() == 0 ? "" : "?" + query));
		logger.d("%s %s", request.getMethod(), url);

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			connection.setRequestMethod(request.getMethod().name());
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(query.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			// Any status outside 200 to 299 fails. For example, 204 passes, while 304 or 404
			// becomes an IOException and so a PPNetworkException.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " for " + path);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				// The request's own type decides what Gson builds, so T comes from the TypeToken
				// the request was created with.
				return PPGsonManager.getInstance().fromJson(body.toString("UTF-8"), request.getType());
			}
		} finally {
			// In finally, so the connection is released on every path, including errors.
			connection.disconnect();
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// UTF-8 is a charset every JVM must support, so the checked exception does not occur in
		// practice.
		return URLEncoder.encode(value, "UTF-8");
	}
}
