package com.zalrevia.splayer;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks one subtitle token, a word, a space or a punctuation sign, that SubtitlesTouchHandler
 * selects by touch. It leaves the text's look as it is.
 */
class TouchableSpan extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint textPaint) {
    }
}
