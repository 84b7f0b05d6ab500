// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2;

public interface RendererCapabilities {
    /**
     * The format support value for a track that its renderer handles.
     */
    int FORMAT_HANDLED = 0b11;
}
