/*
 * Stand-in for Google Play services' OptionalPendingResult. The stand-in's results are known at
 * once, so it is always done.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    /**
     * Runs the callback at once, ignoring the timeout; Play services delivers it later, once done
     * or timed out.
     */
    public void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit) {
        callback.onResult(result);
    }
}
