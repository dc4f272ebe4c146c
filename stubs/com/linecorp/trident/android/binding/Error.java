/*
 * Stand-in for LINE Game Trident's Error.
 */
package com.linecorp.trident.android.binding;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
