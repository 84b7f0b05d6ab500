// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player with a video, an audio and a text renderer. The media is read on a worker thread; the
 * listeners hear of it on the main looper. The position moves with SystemClock while playing.
 */
public class SimpleExoPlayer implements ExoPlayer {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final int[] RENDERER_TYPES =
            {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    private static final int TEXT_RENDERER = 2;

    private final MappingTrackSelector trackSelector_;
    private final Handler handler_ = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners_ = new CopyOnWriteArrayList<>();
    private final Runnable update_ = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    private TextRenderer.Output textOutput_;
    private VideoListener videoListener_;
    private boolean playWhenReady_;
    private int state_ = STATE_IDLE;
    private int preparation_;
    private long durationMs_ = C.TIME_UNSET;
    private long positionMs_;
    private long anchorMs_;
    private List<Cue> shownCues_ = Collections.emptyList();

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        trackSelector_ = trackSelector;
        trackSelector_.init(update_);
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void setVideoSurface(Surface surface) {
        // No picture is drawn.
    }

    public void addListener(EventListener listener) {
        listeners_.add(listener);
    }

    public void setTextOutput(TextRenderer.Output output) {
        textOutput_ = output;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener_ = listener;
    }

    public void prepare(final MediaSource mediaSource) {
        final int preparation = ++preparation_;
        handler_.removeCallbacks(update_);
        state_ = STATE_IDLE;
        positionMs_ = 0;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource.Content content = mediaSource.read();
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            if (preparation == preparation_) {
                                onPrepared(content);
                            }
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            if (preparation == preparation_) {
                                state_ = STATE_IDLE;
                                for (EventListener listener : listeners_) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }, "SimpleExoPlayer:read").start();
    }

    /**
     * Listeners get only state changes and errors here, with no timeline, track, loading or
     * discontinuity events, unlike ExoPlayer, which reports the timeline and tracks on
     * preparation.
     */
    private void onPrepared(MediaSource.Content content) {
        durationMs_ = content.durationMs;
        trackSelector_.selectTracks(RENDERER_TYPES, content.groups);
        for (TrackGroup group : content.groups) {
            Format format = group.getFormat(0);
            if (MimeTypes.getTrackType(format.sampleMimeType) == C.TRACK_TYPE_VIDEO
                    && videoListener_ != null) {
                // Rotation is always 0 and the pixel ratio 1 here, whereas ExoPlayer reports the
                // video format's values; no first frame is reported.
                videoListener_.onVideoSizeChanged(format.width, format.height, 0, 1f);
                break;
            }
        }
        anchorMs_ = SystemClock.uptimeMillis();
        setState(STATE_READY);
        update();
    }

    private void setState(final int state) {
        state_ = state;
        handler_.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners_) {
                    listener.onPlayerStateChanged(playWhenReady_, state);
                }
            }
        });
    }

    /**
     * Listeners are not told here, whereas ExoPlayer calls onPlayerStateChanged when playWhenReady
     * changes.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs_ = getCurrentPosition();
        anchorMs_ = SystemClock.uptimeMillis();
        playWhenReady_ = playWhenReady;
        update();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady_;
    }

    public void seekTo(long positionMs) {
        positionMs_ = positionMs;
        anchorMs_ = SystemClock.uptimeMillis();
        update();
    }

    public long getDuration() {
        return durationMs_;
    }

    public long getCurrentPosition() {
        long position = positionMs_;
        if (playWhenReady_ && state_ == STATE_READY) {
            position += SystemClock.uptimeMillis() - anchorMs_;
        }
        return durationMs_ == C.TIME_UNSET ? position : Math.min(position, durationMs_);
    }

    public int getBufferedPercentage() {
        // This gives only 100 or 0, whereas ExoPlayer computes the percentage from the buffered
        // position and the duration.
        return state_ == STATE_READY || state_ == STATE_ENDED ? 100 : 0;
    }

    public void release() {
        ++preparation_;
        handler_.removeCallbacks(update_);
        trackSelector_.init(null);
        state_ = STATE_IDLE;
    }

    /**
     * Hands the text output the cues of the current position when they change, ends playback at
     * the end of the media, and while playing runs again at the next cue boundary or the end.
     */
    private void update() {
        handler_.removeCallbacks(update_);
        if (state_ != STATE_READY) {
            return;
        }
        long position = getCurrentPosition();
        TrackGroup text = trackSelector_.getSelectedGroup(TEXT_RENDERER);
        List<Cue> cues = new ArrayList<>();
        long next = durationMs_ == C.TIME_UNSET ? Long.MAX_VALUE : durationMs_;
        if (text != null && text.getCues() != null) {
            for (Cue cue : text.getCues()) {
                if (cue.startTimeMs <= position && position < cue.endTimeMs) {
                    cues.add(cue);
                }
                next = Math.min(next, cue.startTimeMs > position ? cue.startTimeMs
                        : cue.endTimeMs > position ? cue.endTimeMs : Long.MAX_VALUE);
            }
        }
        if (!cues.equals(shownCues_)) {
            shownCues_ = cues;
            if (textOutput_ != null) {
                textOutput_.onCues(cues);
            }
        }
        if (durationMs_ != C.TIME_UNSET && position >= durationMs_) {
            positionMs_ = position;
            setState(STATE_ENDED);
        } else if (playWhenReady_ && next != Long.MAX_VALUE) {
            handler_.postDelayed(update_, next - position);
        }
    }
}
