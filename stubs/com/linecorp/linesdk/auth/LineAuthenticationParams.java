/*
 * Stand-in for the LINE SDK's LineAuthenticationParams. The scopes asked for change nothing in the
 * stand-in's answer.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    private LineAuthenticationParams() {
    }

    public static final class Builder {
        public Builder scopes(List<Scope> scopes) {
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams();
        }
    }
}
