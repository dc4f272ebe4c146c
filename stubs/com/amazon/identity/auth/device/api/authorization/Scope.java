/*
 * Stand-in for Login with Amazon's Scope.
 */
package com.amazon.identity.auth.device.api.authorization;

public class Scope {
    private final String name;

    Scope(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
