/*
 * Stand-in for the LINE SDK's LineApiResponseCode.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
