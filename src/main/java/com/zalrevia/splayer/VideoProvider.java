/*
 * Starts loading videos asynchronously and delivers the list to a Listener.
 */
package com.zalrevia.splayer;

import java.util.List;

public interface VideoProvider {
    interface Listener {
        void onVideosLoaded(List<Video> videos);
    }

    void load();
}
