// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.Cue;

import java.util.Arrays;
import java.util.List;

/**
 * Tracks of one kind that the media offers together. A text group also holds its timed cues.
 */
public final class TrackGroup {
    public final int length;
    private final Format[] formats_;
    private final List<Cue> cues_;

    public TrackGroup(List<Cue> cues, Format... formats) {
        cues_ = cues;
        formats_ = formats;
        length = formats.length;
    }

    public Format getFormat(int index) {
        return formats_[index];
    }

    /**
     * The timed cues of a text group, null for other kinds.
     */
    public List<Cue> getCues() {
        return cues_;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroup && Arrays.equals(formats_, ((TrackGroup) o).formats_);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(formats_);
    }
}
