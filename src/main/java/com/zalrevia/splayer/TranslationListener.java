/*
 * Receives a translation's result code, its source text and translated text.
 */
package com.zalrevia.splayer;

public interface TranslationListener {
    int OK = 1;
    int COMMUNICATION_ERROR = 2;
    int TRANSLATION_ERROR = 3;

    void onTranslated(int result, String sourceStr, String translatedStr);
}
