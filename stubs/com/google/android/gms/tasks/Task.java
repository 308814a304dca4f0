/*
 * Stand-in for Play services' Task, which can't be had here: the outcome of work that Google's
 * services do for the app. The work runs on the main thread after the caller returns, and then
 * the listeners hear of it there, as the real tasks complete asynchronously.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    /** Posts the work to the main thread; an exception it throws makes the task fail. */
    public Task(Callable<T> work) {
        mainHandler.post(() -> {
            try {
                work.call();
            } catch (Exception e) {
                exception = e;
            }
            complete = true;
            for (OnCompleteListener<T> listener : listeners) {
                listener.onComplete(this);
            }
            listeners.clear();
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            mainHandler.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** The failure, or null when the task succeeded or is not complete yet. */
    public Exception getException() {
        return exception;
    }
}
