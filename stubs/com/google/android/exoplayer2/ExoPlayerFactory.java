// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context,
            MappingTrackSelector trackSelector, DefaultLoadControl loadControl,
            DrmSessionManager drmSessionManager, int extensionRendererMode) {
        return new SimpleExoPlayer(trackSelector);
    }
}
