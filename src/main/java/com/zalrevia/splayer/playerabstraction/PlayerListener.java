/*
 * Callbacks for playback start, pause, end, readiness, buffering and errors.
 */
package com.zalrevia.splayer.playerabstraction;

public interface PlayerListener {
    void onStart();
    void onPause();
    void onPlaybackEnded();
    void onReady();
    void onBuffering();
    void onError(Exception e);
}
