// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class MimeTypes {
    public static final String APPLICATION_SUBRIP = "application/x-subrip";

    private MimeTypes() {
    }

    /**
     * C.TRACK_TYPE_VIDEO, _AUDIO or _TEXT for the MIME type, or -1 for another kind.
     */
    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return -1;
        } else if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith("text/") || mimeType.equals(APPLICATION_SUBRIP)) {
            return C.TRACK_TYPE_TEXT;
        }
        return -1;
    }
}
