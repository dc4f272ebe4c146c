/*
 * Stand-in for LINE Game Trident's UI languages.
 */
package com.linecorp.trident.android.binding;

public enum TridentLanguage {
    TridentEnglish,
    TridentJapanese,
    TridentKorean,
    TridentChineseSimplified,
    TridentChineseTraditional,
    TridentSpanish,
    TridentDeutsch,
    TridentPortuguese,
    TridentVietnamese,
    TridentThai,
    TridentIndonesian,
    TridentUserDefinedLanguage
}
