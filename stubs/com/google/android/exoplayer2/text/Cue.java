// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.text;

/**
 * A subtitle text, shown from startTimeMs until endTimeMs.
 */
public final class Cue {
    public final CharSequence text;
    public final long startTimeMs;
    public final long endTimeMs;

    public Cue(CharSequence text, long startTimeMs, long endTimeMs) {
        this.text = text;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }
}
