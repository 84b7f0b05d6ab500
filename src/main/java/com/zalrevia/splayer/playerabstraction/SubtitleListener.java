/*
 * Callback that receives subtitle cue text as a list of strings.
 */
package com.zalrevia.splayer.playerabstraction;

import java.util.List;

public interface SubtitleListener {
    void onCues(List<String> text);
}
