/*
 * Checks the DLNA tab against a DlnaMediaServer that serves a fresh temporary folder. It covers
 * finding the server, browsing down and back, taps that change nothing while the network or the
 * server is gone, and playback of a served file. Before each test the server starts, the SSDP
 * property points at it and the UPnP service is built, all before any picker exists. The teardown
 * stops the server and clears the property. Two smaller checks cover an item without a resource,
 * and the toasts and binding that follow network changes.
 */
package com.zalrevia.splayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.zalrevia.splayer.playerabstraction.Player;

import org.apache.commons.io.FileUtils;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.support.model.item.Item;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.DlnaMediaServer;

@RunWith(RobolectricTestRunner.class)
public class DlnaFragmentTest {
    /**
     * A new folder for each test, deleted after it, so served files do not carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DlnaMediaServer server;

    @Before
    public void startServer() throws Exception {
        File root = temp.newFolder();
        // Films stays empty, so its row reads Items: 0.
        new File(root, "Films").mkdir();
        // copyFile creates the Series folder as it copies.
        FileUtils.copyFile(VideoPickerActivityTest.CLIP, new File(root, "Series/ep1.mp4"));
        // b is copied before a, yet the expected rows list a first, so the listing does not follow
        // the copy order.
        FileUtils.copyFile(VideoPickerActivityTest.CLIP, new File(root, "b.mp4"));
        FileUtils.copyFile(VideoPickerActivityTest.CLIP, new File(root, "a.mp4"));
        server = new DlnaMediaServer(root, "Test server");
        server.start();
        System.setProperty(ControlPoint.SSDP_ADDRESS_PROPERTY, server.getSsdpAddress());
        Host.serveUpnp();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ControlPoint.SSDP_ADDRESS_PROPERTY);
    }

    @Test
    public void listsServerAndBrowsesFoldersFirstDownAndBackThenPlays() throws Exception {
        Host.setNetwork(ConnectivityManager.TYPE_WIFI);
        ActivityController<VideoPickerActivity> controller =
                Robolectric.buildActivity(VideoPickerActivity.class).setup();
        VideoPickerActivity picker = controller.get();
        final ListView list = Host.showList(picker, 1);
        // Waits for exactly one server, not just for the adapter that showList waits for.
        Host.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Test server"), Host.rows(list));

        Host.tap(list, 0);
        // Folders come first with their item counts, then videos with title, resolution and mime.
        assertEquals(Arrays.asList("Films | Items: 0", "Series | Items: 1",
                "a | 64x36 | video/mp4", "b | 64x36 | video/mp4"), Host.rows(list));
        // Row 1 is Series, which holds ep1.
        Host.tap(list, 1);
        assertEquals(Arrays.asList("ep1 | 64x36 | video/mp4"), Host.rows(list));
        picker.onBackPressed();
        // Back returns to the root's four rows.
        assertEquals(4, list.getAdapter().getCount());

        controller.pause();
        // The network goes while the picker is paused, so on resume there is none and the tap must
        // not go down a level.
        Host.setNetwork(-1);
        controller.resume();
        tapKeepsLevel(list, 1);
        controller.pause();
        Host.setNetwork(ConnectivityManager.TYPE_WIFI);
        controller.resume();
        // With Wi-Fi back, waits until the list is shown before tapping.
        Host.idleUntil(list::isShown);

        // Row 3 is b.mp4, after Films, Series and a.
        list.performItemClick(null, 3, 3);
        Intent started = shadowOf(picker).getNextStartedActivity();
        Video video = started.getParcelableExtra(PlayerActivity.EXTRA_VIDEO);
        // The URL is on loopback with a varying port, and has the file's name under /media.
        assertTrue(video.url.matches("http://127\\.0\\.0\\.1:\\d+/media/b\\.mp4"));
        PlayerActivity player = Host.play(started).get();
        Host.ready();
        // The served clip carries two audio tracks.
        assertEquals(2, PlayerActivityTest.player(player).getTrackCount(Player.TRACK_TYPE_AUDIO));

        // With the server gone, tapping Series keeps the list at the root; the server is started
        // again before the teardown stops it.
        server.stop();
        tapKeepsLevel(list, 1);
        server.start();
    }

    /**
     * Taps a row and checks that half a second later the list still shows the same level.
     */
    private static void tapKeepsLevel(ListView list, int position) throws Exception {
        // A new level replaces the adapter, so the same adapter object after the wait means the
        // level did not change.
        Object shown = list.getAdapter();
        list.performItemClick(null, position, position);
        long end = System.currentTimeMillis() + 500;
        // Half a second of wall time, while idleUntil keeps running the looper.
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(shown, list.getAdapter());
    }

    @Test
    public void itemWithoutResourceHasNoMimeOrUrl() {
        // An item with no resource gives no mime for the second description and no URL.
        DlnaItemModel item = new DlnaItemModel(null, new Item("1", "Radio", "Someone"));
        assertNull(item.getDescription2(RuntimeEnvironment.getApplication()));
        assertNull(item.getVideo().url);
    }

    @Test
    public void networkChangesShowToastsAndBindOnlyOnLocalNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A mobile network is not local: the tab shows a toast and binds nothing.
        Host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        Host.showList(picker, 1);
        assertEquals(app.getString(R.string.no_local_network_coonection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

        Host.setNetwork(ConnectivityManager.TYPE_ETHERNET);
        // A single looper pass delivers the connectivity broadcast.
        Host.idleUntil(() -> true);
        assertEquals(app.getString(R.string.connected_to_local_network), ShadowToast.getTextOfLatestToast());
        // Ethernet counts as local, so exactly one service connection is bound.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        Host.setNetwork(-1);
        Host.idleUntil(() -> true);
        assertEquals(app.getString(R.string.disconnected_from_local_network), ShadowToast.getTextOfLatestToast());
        // Losing the network unbinds it again.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }
}
