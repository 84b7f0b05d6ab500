package com.zalrevia.splayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/**
 * The host's part that Robolectric leaves to the caller, for the start and the tests: running the
 * main looper and the clock, the surface, touches, the network and service binding, and reading
 * what the screen shows.
 */
public final class Host {
    private Host() {
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            LockSupport.parkNanos(20000000L);
        }
    }

    /**
     * The rows of a list as they show: the visible texts of each row, joined by " | ".
     */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.title, R.id.description, R.id.description2}) {
                TextView view = row.findViewById(id);
                if (view.getVisibility() == View.VISIBLE) {
                    text.append(text.length() == 0 ? "" : " | ").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Makes the network of the given ConnectivityManager type the active one, or none for -1, and
     * tells the app as the system would.
     */
    public static void setNetwork(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type == -1 ? null : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Builds OmniUpnpService from its class; whoever binds it gets its binder.
     */
    public static void serveUpnp() {
        Application app = RuntimeEnvironment.getApplication();
        OmniUpnpService service = Robolectric.buildService(OmniUpnpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OmniUpnpService.class), service.onBind(null));
    }

    /**
     * Runs the main looper for the given time of the clock.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Selects the picker's tab and gives its list once loaded.
     */
    public static ListView showList(VideoPickerActivity picker, int tab) throws Exception {
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            boolean local = fragment.getArguments() != null && fragment.getArguments()
                    .getInt(VideoPickerFragment.LOADER_TYPE) == VideoProviderFactory.PROVIDER_TYPE_LOCAL;
            if ((fragment instanceof DlnaFragment ? 1 : local ? 0 : 2) == tab) {
                final ListFragment page = (ListFragment) fragment;
                idleUntil(() -> page.getListAdapter() != null);
                return page.getListView();
            }
        }
        throw new AssertionError("no page for tab " + tab);
    }

    /**
     * Starts PlayerActivity for the intent that the picker sent, and gives it its surface.
     */
    public static ActivityController<PlayerActivity> play(Intent intent) {
        ActivityController<PlayerActivity> player =
                Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player.get().surfaceCreated(
                ((SurfaceView) player.get().findViewById(R.id.video_view)).getHolder());
        return player;
    }

    /**
     * Waits until the player's progress dialog, showing now, goes.
     */
    public static void ready() throws Exception {
        final Dialog progress = ShadowDialog.getLatestDialog();
        if (!progress.isShowing()) {
            throw new AssertionError("no progress dialog");
        }
        idleUntil(() -> !progress.isShowing());
    }

    /**
     * Clicks the button and picks the item of the popup it shows; gives the popup's items.
     */
    public static Menu choose(Activity activity, int button, int item) {
        activity.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        return popup.getMenu();
    }

    /**
     * Waits until the scan of the device's storage offers external subtitles, then picks the
     * first; gives the popup's items.
     */
    public static Menu chooseExternalSubtitles(final Activity player) throws Exception {
        final PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
        idleUntil(() -> {
            player.findViewById(R.id.ext_subtitles_button).performClick();
            return ShadowPopupMenu.getLatestPopupMenu() != shown;
        });
        return choose(player, R.id.ext_subtitles_button, 0);
    }

    /**
     * Taps a row of a list and waits until the list shows the next level.
     */
    public static void tap(final ListView list, int position) throws Exception {
        final ListAdapter shown = list.getAdapter();
        list.performItemClick(null, position, position);
        idleUntil(() -> list.getAdapter() != shown);
    }

    /**
     * Touches the first line of the text at its first letter, or just past its end.
     */
    public static void touch(TextView view, int action, boolean atEnd) {
        Layout layout = view.getLayout();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                layout.getPrimaryHorizontal(atEnd ? view.length() : 0) + (atEnd ? 5 : 0.25f)
                        + view.getTotalPaddingLeft(),
                (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f + view.getTotalPaddingTop(),
                0));
    }

    /**
     * A private field of the object, for what the screen does not show.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }
}
