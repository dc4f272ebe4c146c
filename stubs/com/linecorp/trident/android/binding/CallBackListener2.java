/*
 * Stand-in for LINE Game Trident's two-value callback.
 */
package com.linecorp.trident.android.binding;

public interface CallBackListener2<A, B> {
    void onCallback(A first, B second);
}
