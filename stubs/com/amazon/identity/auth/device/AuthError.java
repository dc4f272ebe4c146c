/*
 * Stand-in for Login with Amazon's AuthError: a message and an error type with a numeric value.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public enum ERROR_TYPE {
        ERROR_UNKNOWN(0),
        ERROR_ACCESS_DENIED(1),
        ERROR_BAD_PARAM(2);

        private final int value;

        ERROR_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final ERROR_TYPE type;

    public AuthError(String message, ERROR_TYPE type) {
        super(message);
        this.type = type;
    }

    public ERROR_TYPE getType() {
        return type;
    }
}
