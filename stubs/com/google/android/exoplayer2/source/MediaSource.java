// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.List;

public interface MediaSource {
    /**
     * What a source holds once read: its track groups and its duration in ms (C.TIME_UNSET when
     * unknown).
     */
    final class Content {
        public final List<TrackGroup> groups;
        public final long durationMs;

        public Content(List<TrackGroup> groups, long durationMs) {
            this.groups = groups;
            this.durationMs = durationMs;
        }
    }

    /**
     * Opens the media and reads its tracks; the player calls this off the main thread.
     */
    Content read() throws IOException;
}
