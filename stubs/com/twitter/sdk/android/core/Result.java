/*
 * Stand-in for Twitter Kit's Result: the data a call answered with.
 * A REST call's result also has its HTTP response.
 */
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {
    public final T data;
    public Response response;

    public Result(T data) {
        this.data = data;
    }

    public Result(T data, Response response) {
        this(data);
        this.response = response;
    }
}
