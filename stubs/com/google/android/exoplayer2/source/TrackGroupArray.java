// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.source;

import java.util.Arrays;

public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] groups_;

    public TrackGroupArray(TrackGroup... groups) {
        groups_ = groups;
        length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups_[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroupArray && Arrays.equals(groups_, ((TrackGroupArray) o).groups_);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(groups_);
    }
}
