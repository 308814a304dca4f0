package com.fendabex.adiscope.util.nrest;

/**
 * Receives the outcome of an executed request on the main thread: a response with any status code,
 * or the throwable that kept the request from getting one.
 */
public interface Callback<T> {
    void onResponse(Executor<T> executor, Response<T> response);

    void onFailure(Executor<T> executor, Throwable throwable);
}
