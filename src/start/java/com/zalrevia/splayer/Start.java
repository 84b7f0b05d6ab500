/*
 * Drives the app end to end on the host and prints each screen's rows and menus, doing every step
 * through Host. The order matters: the FolderMediaStore and the copied .srt files must exist
 * before the picker and player query them, and the SSDP property is set after the DlnaMediaServer
 * starts and before Host.serveUpnp builds the UPnP service. Wi-Fi is made the active network
 * before the picker opens. Playback is skipped when the folder holds no video.
 */
package com.zalrevia.splayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Collection;
import java.util.List;

import standin.DlnaMediaServer;
import standin.TranslationServer;

/**
 * Starts splayer under Robolectric, the host here, and prints what the screen shows while it goes
 * through the picker's three tabs and plays the first local video. The folder of the system
 * property splayer.videos stands for the device's videos (its .srt files for the subtitles on its
 * storage) and for the folder that the DLNA server stand-in serves; the translation service
 * stand-in runs too, all on loopback. The device's language is French, which that stand-in
 * translates into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class Start {
    /**
     * Prints the heading, then each row indented by four spaces; an empty list prints the heading
     * alone.
     */
    private static void print(String heading, List<String> rows) {
        System.out.println(heading);
        for (String row : rows) {
            System.out.println("    " + row);
        }
    }

    /**
     * Opens the popup of the track button and prints its items; gives them.
     */
    private static Menu print(String kind, PlayerActivity player, int button) {
        // Clicking the button builds its popup, so the latest popup is this button's; each item is
        // printed with "(checked)" when it is the current choice.
        player.findViewById(button).performClick();
        Menu tracks = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < tracks.size(); i++) {
            System.out.println("    " + kind + ": " + tracks.getItem(i).getTitle()
                    + (tracks.getItem(i).isChecked() ? " (checked)" : ""));
        }
        return tracks;
    }

    @Test
    public void start() throws Exception {
        // Without the property, the working directory is used.
        File videos = new File(System.getProperty("splayer.videos", "."));
        // The folder is indexed once here, so videos added to it later do not show in the local
        // tab.
        Robolectric.buildContentProvider(FolderMediaStore.class).create("media").get().add(videos);
        // Only .srt files directly in the folder count; subfolders are not searched.
        Collection<File> subtitleFiles = FileUtils.listFiles(videos, new String[]{"srt"}, false);
        for (File subtitles : subtitleFiles) {
            // Copied to the root of external storage, where the player's scan of the device's
            // storage finds them.
            FileUtils.copyFileToDirectory(subtitles, Environment.getExternalStorageDirectory());
        }
        DlnaMediaServer server = new DlnaMediaServer(videos, "splayer stand-in server");
        server.start();
        // Set after start, since the address comes from the running server, and before
        // Host.serveUpnp builds the UPnP service.
        System.setProperty(ControlPoint.SSDP_ADDRESS_PROPERTY, server.getSsdpAddress());
        TranslationServer translation =
                new TranslationServer(new File("stubs/standin/dictionary.txt"));
        translation.start();
        // Wi-Fi counts as a local network, so the network tab binds the UPnP service;
        // DlnaFragmentTest shows that a mobile network binds nothing.
        Host.setNetwork(ConnectivityManager.TYPE_WIFI);
        Host.serveUpnp();

        final VideoPickerActivity picker =
                Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        TabLayout tabs = picker.findViewById(R.id.tabs);
        // The tab titles come out in French, because of the fr qualifier.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        ListView local = Host.showList(picker, 0);
        print("Local videos in " + videos.getAbsolutePath() + ":", Host.rows(local));

        final ListView network = Host.showList(picker, 1);
        // showList only waits for an adapter; the server row comes later, once the server is
        // found.
        Host.idleUntil(() -> network.getAdapter().getCount() > 0);
        print("Network:", Host.rows(network));
        // The first row is the server, and tapping it waits until the list shows the server's
        // root.
        Host.tap(network, 0);
        print("Network, the server's root:", Host.rows(network));

        // With no local video there is nothing to play, so the run ends here.
        if (local.getAdapter().getCount() == 0) {
            return;
        }
        // Switches back to tab 0 before the click; the picker's intent is recorded by Robolectric
        // rather than starting the player.
        Host.showList(picker, 0).performItemClick(null, 0, 0);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        ActivityController<PlayerActivity> controller = Host.play(intent);
        final PlayerActivity player = controller.get();
        // Waits for the progress dialog that play leaves showing.
        Host.ready();
        System.out.println("Playing: "
                + ((TextView) player.findViewById(R.id.title_view)).getText());
        print("Audio", player, R.id.audio_button);
        // The subtitles menu is kept: its first item is Off, so more than one item means the video
        // has a subtitle track.
        Menu tracks = print("Subtitles", player, R.id.subtitles_button);

        boolean external = !subtitleFiles.isEmpty();
        if (external) {
            // Choosing a file reloads the video, so the progress dialog shows again and is waited
            // for.
            Menu files = Host.chooseExternalSubtitles(player);
            System.out.println("External subtitles: " + files.getItem(0).getTitle());
            Host.ready();
        }
        if (external || tracks.size() > 1) {
            final TextView subtitles = player.findViewById(R.id.subtitles_view);
            // Advances the clock in 200 ms steps until a cue shows; a finishing player also ends
            // the wait, as does the ten-second limit of idleUntil.
            Host.idleUntil(() -> {
                Host.idle(200);
                return subtitles.length() > 0 || player.isFinishing();
            });
            System.out.println("Subtitles shown: " + subtitles.getText());
            if (subtitles.length() > 0) {
                // A down and an up at the first letter select the first word, which opens the
                // player's dialog with its translation.
                Host.touch(subtitles, MotionEvent.ACTION_DOWN, false);
                Host.touch(subtitles, MotionEvent.ACTION_UP, false);
                // The dialog is read from the player's private field, since the screen shows only
                // its views.
                final AlertDialog dialog = Host.field(player, "dialog_");
                Host.idleUntil(dialog::isShowing);
                System.out.println("Touched word: "
                        + ((TextView) dialog.findViewById(R.id.title_view)).getText()
                        + ", translation: "
                        + ((TextView) dialog.findViewById(R.id.translation_view)).getText());
                // OK dismisses the dialog before the player is left.
                dialog.findViewById(R.id.ok_button).performClick();
            }
        }
        // Leaving the player saves its place, which lets the next picker list the video under
        // Recent, tab 2.
        Host.idle(500);
        controller.pause().stop().destroy();
        VideoPickerActivity again = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        print("Recent, on the next start:", Host.rows(Host.showList(again, 2)));
        translation.stop();
        server.stop();
    }
}
