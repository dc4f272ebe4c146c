/*
 * Stand-in for LINE Game Trident's Phase (the application's release phase).
 */
package com.linecorp.trident.android.binding;

public enum Phase {
    SandboxPhase,
    ReleasePhase
}
