/*
 * Stand-in for Login with Amazon's RequestContext: the activity a request runs in and the listener
 * registered for its answer.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {
    private AuthorizeListener listener;

    private RequestContext() {
    }

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener authorizeListener) {
        listener = authorizeListener;
    }

    public AuthorizeListener getListener() {
        return listener;
    }

    /** Answers are delivered inside authorize(), so none waits for the activity to resume. */
    public void onResume() {
    }
}
