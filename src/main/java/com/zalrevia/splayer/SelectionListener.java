/*
 * Callback through which a picked Video is handed to the host.
 */
package com.zalrevia.splayer;

public interface SelectionListener {
    void onVideoSelected(Video video);
}
