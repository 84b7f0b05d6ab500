// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {
    }
}
