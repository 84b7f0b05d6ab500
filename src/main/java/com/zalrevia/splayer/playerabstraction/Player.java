package com.zalrevia.splayer.playerabstraction;

import android.widget.MediaController;

public interface Player {
    /**
     * A selected-track value meaning no track of that type is active.
     */
    int TRACK_DISABLED = -1;
    /**
     * Pass TRACK_TYPE_AUDIO or TRACK_TYPE_SUBTITLES as the type argument to the track methods
     * below.
     */
    int TRACK_TYPE_AUDIO = 0;
    int TRACK_TYPE_SUBTITLES = 1;
    /**
     * Shares -1 with TRACK_DISABLED, so compare only within the time context.
     */
    int UNKNOWN_TIME = -1;
    int PLAYBACK_STATE_ENDED = 0;

    class MediaFormat {
        /**
         * A value for the bitrate to indicate it is unknown
         */
        public static final int NO_VALUE = -1;

        /**
         * The mime type for the container or audio/video codec.
         */
        public final String mimeType;

        /**
         * The apparent bitrate for the media track, or {@link #NO_VALUE} if unknown.
         */
        public final int bitrate;

        /**
         * The apparent language of the media track.
         */
        public final String language;

        /**
         * The specific ID for the media track.
         */
        public final String trackId;

        public MediaFormat(String trackId, String mimeType, int bitrate, String language) {

            this.trackId = trackId;
            this.mimeType = mimeType;
            this.bitrate = bitrate;
            this.language = language;
        }
    }


    /**
     * Class represents play source
     */
    class Source {
        /**
         * The video path is fixed, while extSubtitles stays mutable so external subtitles can be
         * attached after creation.
         */
        public final String video;
        public String extSubtitles;

        public Source(String video, String extSubtitles) {
            this.video = video;
            this.extSubtitles = extSubtitles;
        }
    }



    /**
     * Returns true when we have detected list of audio/subtitle tracks and
     * <p>
     * set default selection.
     */
    boolean tracksSelected();


    /**
     * returns the number of available tracks of the given type
     */
    int getTrackCount(int type);

    /**
     * @return information about the given track of the given type
     */
    MediaFormat getMediaFormat(int type, int track);

    /**
     * will set current source to this value
     */
    void setSource(Source source);

    /**
     * @return the current source
     */
    Source getSource();

    /**
     * @return the currently selected track of the given type
     */
    int getSelectedTrack(int type);

    /**
     * will change the selected track to the given id
     */
    void setSelectedTrack(int type, int track);

    /**
     * Get an interface to control playback
     *
     * @return MediaPlayerControl instance
     */
    MediaController.MediaPlayerControl getPlayerControl();

    /**
     * After release the player should not be used again.
     */
    void release();
}
