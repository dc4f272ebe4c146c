/*
 * Stand-in for LINE Game Trident's AuthProvider.
 */
package com.linecorp.trident.android.binding;

public enum AuthProvider {
    AuthProviderLINE
}
