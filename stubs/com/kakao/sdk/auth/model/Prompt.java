/*
 * Stand-in for the Kakao SDK's login Prompt.
 */
package com.kakao.sdk.auth.model;

public enum Prompt {
    LOGIN
}
