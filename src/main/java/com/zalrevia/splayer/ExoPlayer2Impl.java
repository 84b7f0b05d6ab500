/*
 * Wraps an ExoPlayer 2 SimpleExoPlayer behind the app's Player interface. The constructor builds
 * an adaptive track selector and the player, attaches adapters that turn player events, text cues
 * and video size changes into the app's listener callbacks, and then prepares the given source.
 * Each track query builds a Tracks view for one app track type: it finds the first matching
 * renderer that has track groups, and TrackIterator walks that renderer's handled tracks,
 * numbering them from zero to form the caller-facing index used by getSelectedTrack,
 * setSelectedTrack, getTrackCount and getMediaFormat. Until tracksSelected reports mapped track
 * info, these return TRACK_DISABLED, do nothing, return 0 or return null. Playback control goes
 * through the MediaPlayerControl that getPlayerControl returns.
 */
package com.zalrevia.splayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.MediaController;

import com.zalrevia.splayer.playerabstraction.Player;
import com.zalrevia.splayer.playerabstraction.PlayerListener;
import com.zalrevia.splayer.playerabstraction.SubtitleListener;
import com.zalrevia.splayer.playerabstraction.VideoListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

@SuppressLint("UseSparseArrays")
// all track types are declared with int type in this class
public class ExoPlayer2Impl implements Player {
    /**
     * The single player instance, read by every method and adapter below; it is assigned only in
     * the constructor.
     */
    private SimpleExoPlayer player_;
    /**
     * Held as a MappingTrackSelector because the track methods need its mapped track info, its
     * selection overrides and its renderer disabling; setSource does not recreate it.
     */
    private MappingTrackSelector trackSelector_;
    /**
     * Last source passed to setSource, returned unchanged by getSource.
     */
    private Source source_;

    /**
     * Bridges the platform MediaController to the player: start and pause only flip the
     * play-when-ready flag and then notify the optional listener, and position values are the
     * player's millisecond values narrowed to int.
     */
    private class MediaPlayerControlImpl implements MediaController.MediaPlayerControl {
        private PlayerListener playerListener_;

        MediaPlayerControlImpl(PlayerListener playerListener) {
            playerListener_ = playerListener;
        }

        @Override
        public void start() {
            // Playback begins only once the prepared source has buffered enough; until then the
            // player stays in the buffering state with the flag set.
            player_.setPlayWhenReady(true);
            if (null != playerListener_) {
                playerListener_.onStart();
            }
        }

        @Override
        public void pause() {
            player_.setPlayWhenReady(false);
            if (null != playerListener_) {
                playerListener_.onPause();
            }
        }

        @Override
        public int getDuration() {
            return (int)player_.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int)player_.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            player_.seekTo(pos);

        }

        @Override
        public boolean isPlaying() {
            // Reports the requested state, not actual progress, so it is true while buffering, or
            // after the end if the flag is still set.
            return player_.getPlayWhenReady();
        }

        @Override
        public int getBufferPercentage() {
            return player_.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            // All three capabilities are reported unconditionally, so the controller enables pause
            // and seeking in both directions.
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Callers asking for an audio session id get UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Shared factory for the overrides built in setSelectedTrack, which pin one track instead of
     * adapting among several.
     */
    private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();
    private static final String LOG_TAG = "ExoPlayer2Impl";

    /**
     * Built in the constructor with the user agent from getUserAgent, and used by setSource for
     * any video string that is not an existing local file.
     */
    private HttpDataSource.Factory httpDataSourceFactory_;
    private static final FileDataSourceFactory FILE_DATA_SOURCE_FACTORY =
            new FileDataSourceFactory();
    private MediaPlayerControlImpl playerControl_;

    // maps the app's track types to ExoPlayer renderer track types
    private static final HashMap<Integer, Integer> trackTypeMapping = new HashMap<>();
    static {
        // Only audio and subtitles are mapped; any other app track type makes getExoTrackType
        // throw.
        trackTypeMapping.put(TRACK_TYPE_AUDIO, C.TRACK_TYPE_AUDIO);
        trackTypeMapping.put(TRACK_TYPE_SUBTITLES, C.TRACK_TYPE_TEXT);
    }
    private static final DefaultExtractorsFactory EXTRACTORS_FACTORY = new DefaultExtractorsFactory();

    /**
     * Builds a user agent of the form "applicationName/versionName (Linux;Android release)
     * ExoPlayerLib/2.1.1", with "?" as the version when the package manager cannot find this
     * package.
     */
    private static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
            + ") " + "ExoPlayerLib/2.1.1";
    }

    /**
     * The order matters: the selector and player must exist before the adapters are attached, and
     * the HTTP factory must be set before setSource, which reads it for remote video.
     */
    public ExoPlayer2Impl(Context context, Surface surface, Source source,
                          SubtitleListener subtitleListener,
                          PlayerListener playerListener,
                          VideoListener videoListener
    ) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Video tracks are chosen adaptively from the bandwidth estimate; audio and text use the
        // selector's defaults until an override is set.
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        trackSelector_ = new DefaultTrackSelector(videoTrackSelectionFactory);

        // No DRM session manager is passed, and extension renderers are preferred over the
        // built-in ones when both can handle a format.
        player_ = ExoPlayerFactory.newSimpleInstance(context, trackSelector_,
                new DefaultLoadControl(),
                null,
                SimpleExoPlayer.EXTENSION_RENDERER_MODE_PREFER);

        player_.setVideoSurface(surface);

        player_.addListener(new EventListenerImpl(playerListener));
        player_.setTextOutput(new TextOutputImpl(subtitleListener));
        player_.setVideoListener(new VideoListenerImpl(videoListener));

        // Keeps the prepare call in setSource from starting playback; playback starts only through
        // the control's start.
        player_.setPlayWhenReady(false);

        httpDataSourceFactory_ = new DefaultHttpDataSourceFactory(
                getUserAgent(context, "splayer"), null);
        playerControl_ = new MediaPlayerControlImpl(playerListener);

        setSource(source);
    }

    /**
     * Treats the string as a filesystem path. A URL such as one starting with http names no
     * existing file, so it takes the HTTP branch, and so does a local path that does not exist.
     */
    private boolean isLocalFile(String uri) {
        File file = new File(uri);
        return file.exists();
    }

    @Override
    public void setSource(Source source) {
        source_ = source;
        MediaSource videoSource;

        if (isLocalFile(source.video)) {
            videoSource = new ExtractorMediaSource(Uri.parse(source.video), FILE_DATA_SOURCE_FACTORY,
                    EXTRACTORS_FACTORY, null, null);
        } else {
            videoSource = new ExtractorMediaSource(Uri.parse(source.video), httpDataSourceFactory_,
                    EXTRACTORS_FACTORY, null, null);
        }

        MediaSource mediaSource = videoSource;
        // An empty or null subtitle string leaves the video source alone. Otherwise the subtitle
        // is read as SubRip through the file data source, with the URI's last path segment as the
        // format id, and merged with the video so it appears as an extra track group for the text
        // renderer.
        if (!TextUtils.isEmpty(source.extSubtitles)) {
            Uri subtitleUri = Uri.parse(source.extSubtitles);
            MediaSource subtitleSource =
                    new SingleSampleMediaSource(subtitleUri, FILE_DATA_SOURCE_FACTORY, Format
                            .createTextSampleFormat(subtitleUri.getLastPathSegment(),
                                    MimeTypes.APPLICATION_SUBRIP,
                                    null, Format.NO_VALUE, 0, "", null, 0), 0);
            mediaSource = new MergingMediaSource(videoSource, subtitleSource);
        }
        player_.prepare(mediaSource);
    }

    /**
     * Forwards only width and height; rotation and pixel aspect ratio are dropped, and the
     * first-frame callback is ignored.
     */
    private static class VideoListenerImpl implements SimpleExoPlayer.VideoListener {
        private VideoListener videoListener_;

        public VideoListenerImpl(VideoListener videoListener) {
            videoListener_ = videoListener;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            if (null != videoListener_) {
                videoListener_.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    }

    private static class TextOutputImpl implements TextRenderer.Output {
        private SubtitleListener subtitleListener_;

        public TextOutputImpl(SubtitleListener subtitleListener) {
            subtitleListener_ = subtitleListener;
        }

        @Override
        public void onCues(List<Cue> cues) {
            if (null != subtitleListener_) {
                ArrayList<String> subtitles = new ArrayList<>();
                for (Cue cue : cues) {
                    subtitles.add(cue.text.toString());
                }
                subtitleListener_.onCues(subtitles);
            }
        }
    }

    private static class EventListenerImpl implements ExoPlayer.EventListener {
        private PlayerListener playerListener_;

        public EventListenerImpl(PlayerListener playerListener) {
            playerListener_ = playerListener;
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (null != playerListener_) {
                switch (playbackState) {
                    case ExoPlayer.STATE_READY:
                        playerListener_.onReady();
                        break;
                    case ExoPlayer.STATE_IDLE:
                        break;
                    case ExoPlayer.STATE_ENDED:
                        playerListener_.onPlaybackEnded();
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        playerListener_.onBuffering();
                        break;
                    default:

                        break;
                }
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (null != playerListener_) {
                playerListener_.onError(error);
            }
        }

        @Override
        public void onPositionDiscontinuity() {
        }

    }

    @Override
    public Source getSource() {
        return source_;
    }

    @Override
    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl_;
    }

    @Override
    public void release() {
        player_.release();
    }

    /**
     * Iterates one renderer's tracks that the renderer reports as handled, group by group and then
     * track by track. Each Track it returns carries its group and track index plus a running count
     * of accepted tracks, which is the caller-facing track index.
     */
    static private class TrackIterator {
        private Track nextTrack_;
        private MappingTrackSelector.MappedTrackInfo trackInfo_;
        private Integer rendererIndex_;
        private TrackGroupArray trackGroups_;

        /**
         * Resumes at the track after the current one. Example: groups [a0, a1] and [b0] with a1
         * unsupported; the first call yields (0,0,0), the next starts at group 0 track 1, skips a1
         * and yields (1,0,1), and the next finds nothing and sets nextTrack_ to null, ending
         * iteration.
         */
        private void moveTrack() {
            int curGroupIndex = 0;
            int curTrackIndex = 0;
            int totalTrackIndex = 0;

            if (null != nextTrack_) {
                curGroupIndex = nextTrack_.groupIndex;
                curTrackIndex = nextTrack_.trackIndex + 1;
                totalTrackIndex = nextTrack_.totalTrackIndex + 1;
            }

            for (int groupIndex = curGroupIndex; groupIndex < trackGroups_.length; ++groupIndex) {
                for (int trackIndex = (groupIndex == curGroupIndex) ? curTrackIndex : 0;
                     trackIndex < trackGroups_.get(groupIndex).length;
                     ++trackIndex
                ) {
                    // only tracks whose format the renderer handles
                    if (trackInfo_.getTrackFormatSupport(rendererIndex_, groupIndex, trackIndex)
                            == RendererCapabilities.FORMAT_HANDLED) {
                        nextTrack_ = new Track(groupIndex, trackIndex, totalTrackIndex);
                        ++totalTrackIndex;
                        return;
                    }
                }
            }

            // no next track found;
            nextTrack_ = null;
        }

        public TrackIterator(MappingTrackSelector.MappedTrackInfo trackInfo, Integer rendererIndex,
                             TrackGroupArray trackGroups
        ) {
            super();

            trackInfo_ = trackInfo;
            rendererIndex_ = rendererIndex;
            trackGroups_ = trackGroups;

            // With no renderer or no groups the iterator starts empty, so every track query sees
            // zero tracks.
            if ((null != rendererIndex_) && (null != trackGroups_)) {
                moveTrack();
            }
        }

        public boolean hasNext() {
            return (null != nextTrack_);
        }

        /**
         * Advances eagerly, so hasNext always reflects whether another handled track exists.
         */
        public Track next() {
            if (null == nextTrack_) {
                throw new NoSuchElementException();
            }

            Track result = nextTrack_;

            moveTrack();

            return result;
        }
    }

    /**
     * Snapshot of the mapped track info for one app track type, taken at construction; each public
     * track method builds a fresh one so it sees the selector's current mapping.
     */
    private static class Tracks {
        private MappingTrackSelector.MappedTrackInfo trackInfo_;
        private Integer rendererIndex_;
        private TrackGroupArray trackGroups_;

        public TrackGroupArray getTrackGroups() {
            return trackGroups_;
        }

        @SuppressLint("DefaultLocale")
        private static int getExoTrackType(int trackType) {
            Integer result = trackTypeMapping.get(trackType);

            if (null == result) {
                throw new RuntimeException(String.format("Unexpected trackType: %d", trackType));
            } else {
                return result;
            }
        }

        /**
         * Returns the first renderer whose ExoPlayer type matches and which has at least one track
         * group, or null when the selector has no mapped info yet or nothing matches; a second
         * audio renderer is used only when the first has no groups.
         */
        private Integer getRendererIndexByType(int trackType,
                                                     MappingTrackSelector trackSelector,
                                                     SimpleExoPlayer player) {
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (null == trackInfo) {
                return null;
            } else {
                int exoTrackType = getExoTrackType(trackType);
                Integer result = null;
                for (int i = 0; i < trackInfo.length; ++i) {
                    if ((player.getRendererType(i) == exoTrackType) &&
                            (trackInfo.getTrackGroups(i).length != 0)) {
                        result = i;
                        break;
                    }
                }
                return result;
            }
        }

        /**
         * When no renderer is found, trackGroups_ stays null, so iterator yields nothing and
         * getTrackGroups returns null.
         */
        public Tracks(MappingTrackSelector trackSelector, int trackType,
                      SimpleExoPlayer player) {
            trackInfo_ = trackSelector.getCurrentMappedTrackInfo();
            rendererIndex_ = getRendererIndexByType(trackType, trackSelector, player);

            if (null == rendererIndex_) {
                Log.d(LOG_TAG, String.format("could not find renderer for trackType: %d",
                        trackType));
            } else {
                trackGroups_ = trackInfo_.getTrackGroups(rendererIndex_);
            }
        }

        public TrackIterator iterator() {
            return new TrackIterator(trackInfo_, rendererIndex_, trackGroups_);
        }

        public Integer getRendererIndex() {
            return rendererIndex_;
        }
    }

    /**
     * Position of a handled track: indices into the renderer's group array plus its caller-facing
     * total index.
     */
    private static class Track {
        public int groupIndex;
        public int trackIndex;
        public int totalTrackIndex;

        public Track(int groupIndex, int trackIndex, int totalTrackIndex) {
            this.groupIndex = groupIndex;
            this.trackIndex = trackIndex;
            this.totalTrackIndex = totalTrackIndex;
        }
    }

    /**
     * Returns TRACK_DISABLED when there is no renderer, the renderer is disabled, there is no
     * override (automatic selection), or the override matches no accepted track. Otherwise returns
     * the caller-facing total index.
     */
    @Override
    public int getSelectedTrack(int trackType) {
        Tracks tracks = new Tracks(trackSelector_, trackType, player_);
        Integer rendererIndex = tracks.getRendererIndex();
        if ((null == rendererIndex) || trackSelector_.getRendererDisabled(rendererIndex)) {
            return TRACK_DISABLED;
        } else {
            TrackGroupArray trackGroups = trackSelector_.getCurrentMappedTrackInfo()
                    .getTrackGroups(rendererIndex);
            MappingTrackSelector.SelectionOverride selection =
                    trackSelector_.getSelectionOverride(rendererIndex, trackGroups);

            if (null == selection) {
                return TRACK_DISABLED;
            } else {
                // Maps the override back to the caller-facing index by finding a handled track in
                // the override's group whose track index it contains; a multi-track override gives
                // the first such track.
                TrackIterator it = tracks.iterator();
                while (it.hasNext()) {
                    Track track = it.next();
                    if ((track.groupIndex == selection.groupIndex) &&
                            selection.containsTrack(track.trackIndex)
                    ) {
                        return track.totalTrackIndex;
                    }
                }

                return TRACK_DISABLED;
            }
        }
    }

    /**
     * TRACK_DISABLED disables the renderer. Any other index installs a fixed override for the
     * matching track and enables the renderer. An index that matches no track still enables it and
     * keeps any earlier override.
     */
    @Override
    public void setSelectedTrack(int trackType, int selectedTrack) {
        Tracks tracks = new Tracks(trackSelector_, trackType, player_);

        if (null == tracks.getRendererIndex()) {
            return;
        } else {

            if (selectedTrack == TRACK_DISABLED) {
                trackSelector_.setRendererDisabled(tracks.getRendererIndex(), true);
            } else {
                // Scans every handled track for the requested index and installs a fixed override
                // against the renderer's current groups; the renderer is then enabled, which
                // undoes an earlier TRACK_DISABLED.
                TrackIterator it = tracks.iterator();
                while (it.hasNext()) {
                    Track track = it.next();
                    if (track.totalTrackIndex == selectedTrack) {
                        MappingTrackSelector.SelectionOverride selection =
                                new MappingTrackSelector.SelectionOverride(FIXED_FACTORY,
                                        track.groupIndex, track.trackIndex);
                        trackSelector_.setSelectionOverride(tracks.getRendererIndex(),
                                tracks.getTrackGroups(), selection);
                    }
                }

                trackSelector_.setRendererDisabled(tracks.getRendererIndex(), false);
            }
        }
    }

    @Override
    public int getTrackCount(int trackType) {
        // Counts the handled tracks for the type: 0 before tracks are mapped or when no renderer
        // has groups.
        Tracks tracks = new Tracks(trackSelector_, trackType, player_);
        TrackIterator it = tracks.iterator();
        int count = 0;
        while (it.hasNext()) {
            it.next();
            ++count;
        }

        return count;
    }

    @Override
    public boolean tracksSelected() {
        // The other track methods depend on this mapped info, which the selector holds only once
        // the prepared source has exposed its tracks.
        return (null != trackSelector_.getCurrentMappedTrackInfo());
    }

    /**
     * trackIndex is the caller-facing total index. Returns null when it matches no track; a
     * missing bitrate becomes MediaFormat.NO_VALUE.
     */
    @Override
    public MediaFormat getMediaFormat(int trackType, int trackIndex) {
        // Uses the same numbering as getTrackCount, so valid indices run from zero to that count
        // minus one.
        Tracks tracks = new Tracks(trackSelector_, trackType, player_);
        MediaFormat mediaFormat = null;

        TrackIterator it = tracks.iterator();
        while (it.hasNext()) {
            Track track = it.next();
            if (track.totalTrackIndex == trackIndex) {
                TrackGroup trackGroup = tracks.getTrackGroups().get(track.groupIndex);
                Format format = trackGroup.getFormat(track.trackIndex);
                mediaFormat = new MediaFormat(format.id, format.sampleMimeType,
                        (format.bitrate != Format.NO_VALUE) ? format.bitrate : MediaFormat.NO_VALUE,
                        format.language);
                break;
            }
        }

        return mediaFormat;
    }
}
