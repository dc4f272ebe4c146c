package com.netease.mpay.oversea.http.api;

/**
 * Base of the parsed answers of the SDK's servers.
 */
public abstract class ApiResponseBase {
}
