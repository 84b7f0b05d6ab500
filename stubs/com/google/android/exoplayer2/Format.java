// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2;

import java.util.Objects;

/**
 * One track of the media: its id, MIME type, bitrate, language and, for video, its size.
 */
public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final String language;
    public final int width;
    public final int height;

    public Format(String id, String sampleMimeType, int bitrate, String language, int width,
                  int height) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.language = language;
        this.width = width;
        this.height = height;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int selectionFlags, String language, Object drmInitData,
            long subsampleOffsetUs) {
        return new Format(id, sampleMimeType, bitrate, language, NO_VALUE, NO_VALUE);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Format)) {
            return false;
        }
        Format other = (Format) o;
        return Objects.equals(id, other.id) && Objects.equals(sampleMimeType, other.sampleMimeType)
                && bitrate == other.bitrate && Objects.equals(language, other.language)
                && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sampleMimeType, bitrate, language, width, height);
    }
}
