/*
 * Stand-in for the Naver login SDK's OAuthLoginHandler: told whether the login succeeded.
 */
package com.nhn.android.naverlogin;

/**
 * The SDK's handler extends android.os.Handler; this one does not.
 */
public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
