package com.zalrevia.splayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.content.res.Resources;
import android.os.Environment;
import android.text.Spanned;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalrevia.splayer.playerabstraction.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.activeandroid.query.Select;
import com.zalrevia.splayer.model.Movie;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    static ActivityController<PlayerActivity> play(File file) {
        Video video = new Video(1L, "clip", file.getAbsolutePath(), "video/mp4", "64x36");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_VIDEO, video);
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.video_view);
        controller.get().surfaceCreated(surface.getHolder());
        return controller;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(PlayerActivity activity, String name) throws Exception {
        Field field = PlayerActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(activity);
    }

    static Player player(PlayerActivity activity) throws Exception {
        return field(activity, "player_");
    }

    static void ready() throws Exception {
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Host.idleUntil(() -> !progress.isShowing());
    }

    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesAndEndsAtTheEndOfTheMedia() throws Exception {
        PlayerActivity activity = play(VideoPickerActivityTest.CLIP).get();
        ready();
        Player player = player(activity);
        assertEquals(0, player.getSelectedTrack(Player.TRACK_TYPE_AUDIO));
        assertEquals("eng", player.getMediaFormat(Player.TRACK_TYPE_AUDIO, 0).language);

        MediaController.MediaPlayerControl control = player.getPlayerControl();
        int start = control.getCurrentPosition();
        idle(1000);
        assertTrue(control.getCurrentPosition() >= start + 1000);
        MediaController controller = field(activity, "mediaController_");
        controller.show();
        View pause = controller.findViewById(
                Resources.getSystem().getIdentifier("pause", "id", "android"));
        pause.performClick();
        int paused = control.getCurrentPosition();
        idle(1000);
        assertEquals(paused, control.getCurrentPosition());
        pause.performClick();
        idle(500);
        assertTrue(control.getCurrentPosition() >= paused + 500);

        idle(3000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFileShowsPlaybackErrorAndCloses() throws Exception {
        final PlayerActivity activity = play(new File("/no/such/clip.mp4")).get();
        Host.idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.playback_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the button and picks the item of its popup; gives the popup's items as they showed.
     */
    static Menu choose(PlayerActivity activity, int button, int item) {
        activity.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        return popup.getMenu();
    }

    private static Movie saved() {
        return new Select().from(Movie.class)
                .where("movie_file_name = ?", VideoPickerActivityTest.CLIP.getAbsolutePath())
                .executeSingle();
    }

    @Test
    public void leavingSavesPlaceAndTracksThatReopeningRestores() throws Exception {
        ActivityController<PlayerActivity> first = play(VideoPickerActivityTest.CLIP);
        ready();
        choose(first.get(), R.id.audio_button, 2);
        idle(1000);
        int position = player(first.get()).getPlayerControl().getCurrentPosition();
        first.pause().stop().destroy();
        Movie movie = saved();
        assertEquals(position, movie.position);
        assertEquals(1, movie.audioTrack);
        assertEquals(Player.TRACK_DISABLED, movie.subtitleTrack);

        ActivityController<PlayerActivity> second = play(VideoPickerActivityTest.CLIP);
        ready();
        MediaController.MediaPlayerControl control = player(second.get()).getPlayerControl();
        assertTrue(control.getCurrentPosition() >= position);
        assertEquals(1, player(second.get()).getSelectedTrack(Player.TRACK_TYPE_AUDIO));

        idle(control.getDuration() - control.getCurrentPosition() - 400);
        second.pause().stop().destroy();
        assertEquals(0, saved().position);

        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        assertEquals(Arrays.asList("clip | 64x36 | video/mp4"),
                Host.rows(VideoPickerActivityTest.showList(picker, 2)));
    }

    @Test
    public void audioPopupNamesTracksChecksCurrentAndSwitchesOrTurnsOff() throws Exception {
        PlayerActivity activity = play(VideoPickerActivityTest.CLIP).get();
        ready();
        Player player = player(activity);

        Menu menu = choose(activity, R.id.audio_button, 2);
        assertEquals(3, menu.size());
        assertEquals("Off", menu.getItem(0).getTitle().toString());
        assertTrue(menu.getItem(1).getTitle().toString().matches("eng, 0\\.\\d\\dMbit, +\\(\\d+\\)"));
        assertTrue(menu.getItem(2).getTitle().toString().startsWith("fra, 0.0"));
        assertTrue(menu.getItem(1).isChecked());
        assertEquals(1, player.getSelectedTrack(Player.TRACK_TYPE_AUDIO));

        assertTrue(choose(activity, R.id.audio_button, 0).getItem(2).isChecked());
        assertEquals(Player.TRACK_DISABLED, player.getSelectedTrack(Player.TRACK_TYPE_AUDIO));
    }

    @Test
    public void externalSubtitlesReloadAtThePlaceAndShowTouchableWords() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        FileUtils.copyFile(new File("src/test/media/clip.srt"), new File(folder, "clip.srt"));
        final PlayerActivity activity = play(VideoPickerActivityTest.CLIP).get();
        ready();
        Player player = player(activity);
        Host.idleUntil(() -> {
            activity.findViewById(R.id.ext_subtitles_button).performClick();
            return ShadowPopupMenu.getLatestPopupMenu() != null;
        });
        idle(200);
        int position = player.getPlayerControl().getCurrentPosition();

        Menu menu = choose(activity, R.id.ext_subtitles_button, 0);
        assertEquals("clip.srt", menu.getItem(0).getTitle().toString());
        ready();
        assertTrue(player.getPlayerControl().getCurrentPosition() >= position);
        assertEquals(0, player.getSelectedTrack(Player.TRACK_TYPE_SUBTITLES));

        idle(600 - player.getPlayerControl().getCurrentPosition());
        TextView subtitles = (TextView) activity.findViewById(R.id.subtitles_view);
        assertEquals("Hello, world! ", subtitles.getText().toString());
        Spanned words = (Spanned) subtitles.getText();
        assertEquals(6, words.getSpans(0, words.length(), TouchableSpan.class).length);

        choose(activity, R.id.subtitles_button, 0);
        assertEquals(View.INVISIBLE, subtitles.getVisibility());
    }
}
