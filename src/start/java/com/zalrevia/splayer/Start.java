package com.zalrevia.splayer;

import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts splayer under Robolectric, the host here, and prints what the picker shows. The folder
 * of the system property splayer.videos stands for the device's videos.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        File videos = new File(System.getProperty("splayer.videos", "."));
        Robolectric.buildContentProvider(FolderMediaStore.class).create("media").get().add(videos);

        final VideoPickerActivity picker =
                Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        TabLayout tabs = (TabLayout) picker.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        final ListFragment local = (ListFragment)
                picker.getSupportFragmentManager().getFragments().get(0);
        Host.idleUntil(() -> local.getListAdapter() != null);
        System.out.println("Local videos in " + videos.getAbsolutePath() + ":");
        ListView list = local.getListView();
        for (String row : Host.rows(list)) {
            System.out.println("  " + row);
        }
    }
}
