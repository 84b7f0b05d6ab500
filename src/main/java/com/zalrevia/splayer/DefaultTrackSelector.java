/*
 * Picks default audio and subtitle tracks. For each track type it selects the first track whose
 * language tag contains "en" (for example "eng" or "en-US"), otherwise the first track.
 */
package com.zalrevia.splayer;

import android.util.Log;

import com.zalrevia.splayer.playerabstraction.Player;

public class DefaultTrackSelector {

    private static void setDefaultTrack(Player player, int trackType) {
        int count = player.getTrackCount(trackType);
        int i;
        Log.d("subtitles", String.format("track count: %d", count));
        for (i = 0; i < count; i++) {
            Player.MediaFormat f = player.getMediaFormat(trackType, i);
            if (f != null && f.language != null) {
                Log.d("subtitles", f.language);
                if (f.language.toLowerCase().contains("en")) {
                    player.setSelectedTrack(trackType, i);
                    break;
                }
            }
        }
        // When no match breaks the loop, i ends equal to count. With 3 tracks and no match, track
        // 0 is selected; with 0 tracks nothing is selected.
        if (i == count && count != 0) {
            player.setSelectedTrack(trackType, 0);
        }
    }

    public static void setDefaultTracks(Player player) {
        setDefaultTrack(player, Player.TRACK_TYPE_AUDIO);
        setDefaultTrack(player, Player.TRACK_TYPE_SUBTITLES);
    }
}
