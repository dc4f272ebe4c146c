/*
 * Stand-in for the VK SDK's VKError.
 */
package com.vk.sdk.api;

/**
 * Only a code and message; the SDK's VKError also carries apiError and request.
 */
public class VKError {
    public static final int VK_CANCELED = -102;
    public static final int VK_API_ERROR = -101;

    public int errorCode;
    public String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
