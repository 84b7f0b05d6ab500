// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers the track groups of all its sources, in order; the first source gives the duration.
 */
public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] sources_;

    public MergingMediaSource(MediaSource... sources) {
        sources_ = sources;
    }

    @Override
    public Content read() throws IOException {
        List<TrackGroup> groups = new ArrayList<>();
        long durationMs = 0;
        for (int i = 0; i < sources_.length; i++) {
            Content content = sources_[i].read();
            groups.addAll(content.groups);
            if (i == 0) {
                durationMs = content.durationMs;
            }
        }
        return new Content(groups, durationMs);
    }
}
