/*
 * Receives subtitle touch start and the words selected at release.
 */
package com.zalrevia.splayer;

public interface SubtitlesTouchListener {
    void onSubtitlesTouchDown();
    void onSubtitlesTouchUp(String selectedWords);
}
