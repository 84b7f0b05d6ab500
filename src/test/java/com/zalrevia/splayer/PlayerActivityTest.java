/*
 * Checks PlayerActivity on the clip and on other files. It covers play and pause through the
 * controller, headphones and taps, the end of playback, errors, the saved place and tracks, the
 * audio popup, and external and embedded subtitles. Each test starts the player through play,
 * waits with Host.ready for the progress dialog to go, and reads the private player through
 * player. Playback follows the looper's clock, so Host.idle moves the position by the given
 * milliseconds.
 */
package com.zalrevia.splayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Environment;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.zalrevia.splayer.model.Movie;
import com.zalrevia.splayer.playerabstraction.Player;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Every file gets the same id 1, title clip, mime and resolution; the path becomes the URL,
     * even for a missing file.
     */
    static ActivityController<PlayerActivity> play(File file) {
        Video video = new Video(1L, "clip", file.getAbsolutePath(), "video/mp4", "64x36");
        return Host.play(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_VIDEO, video));
    }

    /**
     * Read from the activity's private field player_.
     */
    static Player player(PlayerActivity activity) throws Exception {
        return Host.field(activity, "player_");
    }

    @Test
    public void playsPausesOnControllerHeadphonesAndTapsThenEnds() throws Exception {
        PlayerActivity activity = play(VideoPickerActivityTest.CLIP).get();
        Host.ready();
        Player player = player(activity);
        // The first audio track is selected by default.
        assertEquals(0, player.getSelectedTrack(Player.TRACK_TYPE_AUDIO));
        assertEquals("eng", player.getMediaFormat(Player.TRACK_TYPE_AUDIO, 0).language);

        MediaController.MediaPlayerControl control = player.getPlayerControl();
        int start = control.getCurrentPosition();
        Host.idle(1000);
        // The position follows the clock: a second of idling moves it at least 1000 ms.
        assertTrue(control.getCurrentPosition() >= start + 1000);
        MediaController controller = Host.field(activity, "mediaController_");
        controller.show();
        // The platform controller's pause button has no app id, so it is found by the system id
        // pause.
        View pause = controller.findViewById(
                Resources.getSystem().getIdentifier("pause", "id", "android"));
        pause.performClick();
        int paused = control.getCurrentPosition();
        // While paused, a second of clock leaves the position unchanged.
        Host.idle(1000);
        assertEquals(paused, control.getCurrentPosition());
        pause.performClick();
        Host.idle(500);
        assertTrue(control.getCurrentPosition() >= paused + 500);

        // An audio-becoming-noisy broadcast, as when headphones are unplugged, pauses playback;
        // idle(0) delivers it without moving the clock.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle(0);
        assertFalse(control.isPlaying());
        View video = activity.findViewById(R.id.video_view);
        // Each tap on the video toggles play and pause; the third tap resumes, so the clip can
        // reach its end.
        video.performClick();
        assertTrue(control.isPlaying());
        video.performClick();
        assertFalse(control.isPlaying());
        video.performClick();

        // Three more seconds end the clip, and the activity finishes.
        Host.idle(3000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFileShowsPlaybackErrorAndCloses() throws Exception {
        // A path with no URL scheme fails to open.
        final PlayerActivity activity = play(new File("/no/such/clip.mp4")).get();
        Host.idleUntil(activity::isFinishing);
        // The failure shows the playback_error toast and logs the exception message under the
        // Answers tag.
        assertEquals(activity.getString(R.string.playback_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Playback error {Exception=no protocol: /no/such/clip.mp4}",
                ShadowLog.getLogsForTag("Answers").get(0).msg);
    }

    /**
     * The Movie row saved for the clip, matched by its path; executeSingle gives the first match.
     */
    private static Movie saved() {
        return new Select().from(Movie.class)
                .where("movie_file_name = ?", VideoPickerActivityTest.CLIP.getAbsolutePath())
                .executeSingle();
    }

    @Test
    public void leavingSavesPlaceAndTracksThatReopeningRestores() throws Exception {
        ActivityController<PlayerActivity> first = play(VideoPickerActivityTest.CLIP);
        Host.ready();
        // Item 2 is the second audio track, since item 0 is Off.
        Host.choose(first.get(), R.id.audio_button, 2);
        Host.idle(1000);
        int position = player(first.get()).getPlayerControl().getCurrentPosition();
        first.pause().stop().destroy();
        Movie movie = saved();
        assertEquals(position, movie.position);
        // The saved audioTrack is the track index, one below its menu item: item 2 gives 1.
        assertEquals(1, movie.audioTrack);
        // No subtitle track was chosen, so it is saved as disabled.
        assertEquals(Player.TRACK_DISABLED, movie.subtitleTrack);

        ActivityController<PlayerActivity> second = play(VideoPickerActivityTest.CLIP);
        Host.ready();
        MediaController.MediaPlayerControl control = player(second.get()).getPlayerControl();
        // Reopening resumes at or past the saved place, with the same audio track.
        assertTrue(control.getCurrentPosition() >= position);
        assertEquals(1, player(second.get()).getSelectedTrack(Player.TRACK_TYPE_AUDIO));

        // Plays until 400 ms before the end, then leaves.
        Host.idle(control.getDuration() - control.getCurrentPosition() - 400);
        second.pause().stop().destroy();
        // Leaving that close to the end saves position 0, so the next opening starts over.
        assertEquals(0, saved().position);

        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        // The saved movie shows in a new picker's Recent tab, index 2.
        assertEquals(Arrays.asList("clip | 64x36 | video/mp4"),
                Host.rows(Host.showList(picker, 2)));
    }

    @Test
    public void audioPopupNamesTracksChecksCurrentAndSwitchesOrTurnsOff() throws Exception {
        PlayerActivity activity = play(VideoPickerActivityTest.CLIP).get();
        Host.ready();
        Player player = player(activity);

        // The returned menu was built before the choice, so its check marks show the state when it
        // opened.
        Menu menu = Host.choose(activity, R.id.audio_button, 2);
        assertEquals(3, menu.size());
        assertEquals("Off", menu.getItem(0).getTitle().toString());
        // Track titles read the language, the bitrate in Mbit, then a number in brackets.
        assertTrue(menu.getItem(1).getTitle().toString().matches("eng, 0\\.\\d\\dMbit, +\\(\\d+\\)"));
        assertTrue(menu.getItem(2).getTitle().toString().startsWith("fra, 0.0"));
        assertTrue(menu.getItem(1).isChecked());
        // Choosing item 2 selects track 1.
        assertEquals(1, player.getSelectedTrack(Player.TRACK_TYPE_AUDIO));

        // Off disables audio; the menu it was picked from had item 2 checked, the track chosen
        // before.
        assertTrue(Host.choose(activity, R.id.audio_button, 0).getItem(2).isChecked());
        assertEquals(Player.TRACK_DISABLED, player.getSelectedTrack(Player.TRACK_TYPE_AUDIO));
    }

    @Test
    public void externalSubtitlesReloadAtThePlaceAndShowTouchableWords() throws Exception {
        // clip.srt goes into Movies on external storage, where the subtitle scan finds it.
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        FileUtils.copyFile(new File("src/test/media/clip.srt"), new File(folder, "clip.srt"));
        PlayerActivity activity = play(VideoPickerActivityTest.CLIP).get();
        Host.ready();
        Player player = player(activity);
        Host.idle(200);
        int position = player.getPlayerControl().getCurrentPosition();

        Menu menu = Host.chooseExternalSubtitles(activity);
        assertEquals("clip.srt", menu.getItem(0).getTitle().toString());
        Host.ready();
        // Loading the file reloads the video at or past the place it had reached.
        assertTrue(player.getPlayerControl().getCurrentPosition() >= position);
        // The external file becomes subtitle track 0.
        assertEquals(0, player.getSelectedTrack(Player.TRACK_TYPE_SUBTITLES));

        // Idles until 600 ms of playback, inside the first cue.
        Host.idle(600 - player.getPlayerControl().getCurrentPosition());
        TextView subtitles = (TextView) activity.findViewById(R.id.subtitles_view);
        assertEquals("Hello, world! ", subtitles.getText().toString());
        Spanned words = (Spanned) subtitles.getText();
        // Each of six tokens gets a TouchableSpan: Hello, the comma, a space, world, the
        // exclamation mark and the trailing space.
        assertEquals(6, words.getSpans(0, words.length(), TouchableSpan.class).length);

        Host.choose(activity, R.id.subtitles_button, 0);
        // Off hides the subtitles view as INVISIBLE, so it keeps its space.
        assertEquals(View.INVISIBLE, subtitles.getVisibility());
    }

    @Test
    public void embeddedSubtitleTrackIsTheDefaultAndShowsItsCueWhileItRuns() throws Exception {
        PlayerActivity activity = play(new File("src/test/embedded/embedded.mp4")).get();
        Host.ready();
        activity.findViewById(R.id.subtitles_button).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Off plus the one embedded track, which is checked by default.
        assertEquals(2, menu.size());
        assertTrue(menu.getItem(1).getTitle().toString().startsWith("eng, "));
        assertTrue(menu.getItem(1).isChecked());

        Player player = player(activity);
        Host.idle(600 - player.getPlayerControl().getCurrentPosition());
        TextView subtitles = (TextView) activity.findViewById(R.id.subtitles_view);
        assertEquals("Good day ", subtitles.getText().toString());
        Spanned words = (Spanned) subtitles.getText();
        // Four tokens: Good, a space, day and the trailing space.
        assertEquals(4, words.getSpans(0, words.length(), TouchableSpan.class).length);

        Host.idle(1000);
        // A second later the cue has ended and the view is empty.
        assertEquals(0, subtitles.length());
    }
}
