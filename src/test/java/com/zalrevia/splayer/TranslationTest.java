/*
 * Tests translating touch selections in the subtitle view of the playing clip. Setup starts a
 * local translation server on a dictionary file, puts clip.srt in external storage, plays the clip
 * with external subtitles and waits for the first cue. Teardown stops the server, so a test that
 * stops it starts it again before returning. The translate helper drives one touch gesture, checks
 * that playback pauses on touch-down and plays again when OK closes the dialog, and returns the
 * dialog's title and translation.
 */
package com.zalrevia.splayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalrevia.splayer.playerabstraction.Player;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import standin.TranslationServer;

/**
 * The device's language is French, which the translation service stand-in translates into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class TranslationTest {
    private TranslationServer server;
    private PlayerActivity activity;
    private TextView subtitles;

    /**
     * Plays the clip with its subtitles up to the first cue, "Hello, world!".
     */
    @Before
    public void showFirstCue() throws Exception {
        server = new TranslationServer(new File("stubs/standin/dictionary.txt"));
        server.start();
        FileUtils.copyFile(new File("src/test/media/clip.srt"),
                new File(Environment.getExternalStorageDirectory(), "clip.srt"));
        activity = PlayerActivityTest.play(VideoPickerActivityTest.CLIP).get();
        Host.ready();
        Host.chooseExternalSubtitles(activity);
        Host.ready();
        subtitles = (TextView) activity.findViewById(R.id.subtitles_view);
        // Each check idles 50 ms before reading the view, and the wait ends once the view holds
        // any text.
        Host.idleUntil(() -> {
            Host.idle(50);
            return subtitles.getText().length() > 0;
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Player player() throws Exception {
        return PlayerActivityTest.player(activity);
    }

    /**
     * Selects by touch from the first word, or the line's end, to the first word or the line's
     * end, and gives the dialog's title and text once it shows; OK closes it.
     */
    private String[] translate(boolean fromEnd, boolean toEnd) throws Exception {
        Host.touch(subtitles, MotionEvent.ACTION_DOWN, fromEnd);
        assertFalse(player().getPlayerControl().isPlaying());
        Host.touch(subtitles, MotionEvent.ACTION_MOVE, toEnd);
        Host.touch(subtitles, MotionEvent.ACTION_UP, toEnd);
        // The dialog is taken from the activity's dialog_ field, so its views and showing state
        // can be read directly.
        final AlertDialog dialog = Host.field(activity, "dialog_");
        Host.idleUntil(dialog::isShowing);
        String[] shown = {((TextView) dialog.findViewById(R.id.title_view)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.translation_view)).getText().toString()};
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(player().getPlayerControl().isPlaying());
        return shown;
    }

    @Test
    public void selectedWordShowsTranslatedThenLowerCasedFromTheCache() throws Exception {
        // The first lookup goes to the server: "Hello" comes back as "Bonjour" with its capital.
        // Two Answers events are logged, each printed as its name plus an empty attribute map,
        // "{}".
        assertArrayEquals(new String[]{"Hello", "Bonjour"}, translate(false, false));
        assertEquals(Arrays.asList("Translation request {}", "Translation completed {}"),
                ShadowLog.getLogsForTag("Answers").stream().map(event -> event.msg)
                        .collect(Collectors.toList()));

        // With the server stopped the same word still translates, now as lower-case "bonjour",
        // which shows the answer came from the cache; the server is started again for stopServer.
        server.stop();
        assertArrayEquals(new String[]{"Hello", "bonjour"}, translate(false, false));
        server.start();
    }

    @Test
    public void unsupportedLanguageUnreachableServiceAndReplyWithoutTextShowTheirErrors()
            throws Exception {
        // German is the target language from here on, and the expected dialog text is the
        // communication error.
        Locale.setDefault(Locale.GERMAN);
        assertEquals(activity.getString(R.string.communication_error), translate(false, false)[1]);

        server.stop();
        assertEquals(activity.getString(R.string.communication_error), translate(false, false)[1]);

        // A second server on a free loopback port (port 0 lets the system pick) answers every
        // request with status 200 and a Translation element that has no text.
        HttpServer empty = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "<Translation code=\"200\"/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // route is given that server's address; its reply without text must show the translation
        // error rather than the communication error.
        TranslationServer.route("127.0.0.1:" + empty.getAddress().getPort());
        assertEquals(activity.getString(R.string.translation_error), translate(false, false)[1]);
        empty.stop(0);
        server.start();
    }

    @Test
    public void lonePunctuationAtEitherEndIsDroppedAndEmptySelectionResumes() throws Exception {
        // Selecting from the first word to the line's end gives the whole line, keeping the
        // attached comma and exclamation mark.
        assertArrayEquals(new String[]{"Hello, world!", "Bonjour, monde!"}, translate(false, true));
        // The reverse drag gives the same line, now lower-cased from the cache.
        assertArrayEquals(new String[]{"Hello, world!", "bonjour, monde!"}, translate(true, false));

        // Idles for the time left until 2100 ms into the clip, e.g. 1100 ms when the position is
        // 1000; by then the second cue shows.
        Host.idle(2100 - player().getPlayerControl().getCurrentPosition());
        assertEquals("- Good night ", subtitles.getText().toString());
        // The lone dash at the start is dropped, leaving " Good night" with its leading space,
        // translated as " Bon nuit".
        assertArrayEquals(new String[]{" Good night", " Bon nuit"}, translate(false, true));

        // Down and up at the line's end with no move select nothing: playback pauses and resumes,
        // and no dialog shows.
        Host.touch(subtitles, MotionEvent.ACTION_DOWN, true);
        assertFalse(player().getPlayerControl().isPlaying());
        Host.touch(subtitles, MotionEvent.ACTION_UP, true);
        assertTrue(player().getPlayerControl().isPlaying());
        assertFalse(((AlertDialog) Host.field(activity, "dialog_")).isShowing());
    }
}
