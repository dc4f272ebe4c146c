/*
 * Stand-in for LINE Game Trident's TridentConfiguration. Only the application id changes the
 * stand-in's answer; debug level, phase and UI language are taken and not used.
 */
package com.linecorp.trident.android.binding;

public class TridentConfiguration {
    private String applicationIdentifier;

    public TridentConfiguration(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public void setDebugLevel(DebugLevel debugLevel) {
    }

    public void setApplicationPhase(Phase applicationPhase) {
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public void setUILanguage(TridentLanguage uiLanguage) {
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }
}
