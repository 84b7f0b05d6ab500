package com.zalrevia.splayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/**
 * The host's part that Robolectric leaves to the caller: running the main looper while the app's
 * background work finishes, and reading what a list shows.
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
                TextView view = (TextView) row.findViewById(id);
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
}
