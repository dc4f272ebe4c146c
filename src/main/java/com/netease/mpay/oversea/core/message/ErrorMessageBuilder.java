package com.netease.mpay.oversea.core.message;

import android.content.Context;

/**
 * Builds the message shown for a failed channel sign-in: a default text, with the channel's own
 * error code in parentheses when there is one (a code below 0 means none).
 */
public class ErrorMessageBuilder {
    private String defaultMessage = "";
    /**
     * -1 means no code; any value below 0 is treated the same way.
     */
    private int code = -1;
    private String message;

    public ErrorMessageBuilder(String gameId) {
    }

    public ErrorMessageBuilder setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
        return this;
    }

    public ErrorMessageBuilder withCode(Context context, int code) {
        this.code = code;
        return this;
    }

    public ErrorMessageBuilder build() {
        // Example: "Sign-in failed" with code 12 gives "Sign-in failed (12)"; code 0 is shown too.
        message = code < 0 ? defaultMessage : defaultMessage + " (" + code + ")";
        return this;
    }

    /**
     * Null until build() has run.
     */
    public String getMessage() {
        return message;
    }
}
