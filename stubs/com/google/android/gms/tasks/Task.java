/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks): a finished task with a
 * result, a failure or a cancel. Listeners are called at once, since the stand-ins answer at once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final boolean canceled;

    private Task(T result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null, false);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception, false);
    }

    public static <T> Task<T> forCanceled() {
        return new Task<>(null, null, true);
    }

    public boolean isSuccessful() {
        return !canceled && exception == null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public T getResult() {
        // A failure or a cancel throws IllegalStateException here; Play services throws
        // RuntimeExecutionException or CancellationException.
        if (!isSuccessful()) {
            throw new IllegalStateException("Task did not succeed", exception);
        }
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
