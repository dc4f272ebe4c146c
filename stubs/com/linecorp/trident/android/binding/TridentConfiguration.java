/*
 * Stand-in for LINE Game Trident's TridentConfiguration.
 */
package com.linecorp.trident.android.binding;

public class TridentConfiguration {
    private String applicationIdentifier;
    private DebugLevel debugLevel = DebugLevel.DebugLevelNone;
    private Phase applicationPhase = Phase.ReleasePhase;
    private TridentLanguage uiLanguage = TridentLanguage.TridentEnglish;

    public TridentConfiguration(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public void setDebugLevel(DebugLevel debugLevel) {
        this.debugLevel = debugLevel;
    }

    public void setApplicationPhase(Phase applicationPhase) {
        this.applicationPhase = applicationPhase;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public void setUILanguage(TridentLanguage uiLanguage) {
        this.uiLanguage = uiLanguage;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }
}
