/*
 * Stand-in for LINE Game Trident's DebugLevel.
 */
package com.linecorp.trident.android.binding;

public enum DebugLevel {
    DebugLevelTrace
}
