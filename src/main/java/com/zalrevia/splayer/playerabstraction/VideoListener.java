package com.zalrevia.splayer.playerabstraction;

/**
 * Notified with the video size in pixels whenever it changes.
 */
public interface VideoListener {

    /**
     *
     * @param width in pixels
     * @param height in pixels
     */
    void onVideoSizeChanged(int width, int height);
}
