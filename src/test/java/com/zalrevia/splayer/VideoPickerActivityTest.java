/*
 * Tests the video picker's tabs and its rate prompt. The local-tab test registers a folder with
 * FolderMediaStore, lists the files that still exist, and checks that a tap starts PlayerActivity
 * with a Video that survives parceling. The recent-tab test saves Movie rows and checks that the
 * newest twenty are listed in order. The rate test writes the rate library's launch count and
 * install date before each launch and checks when its dialog appears.
 */
package com.zalrevia.splayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.zalrevia.splayer.model.Movie;

import hotchemi.android.rate.AppRate;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerActivityTest {
    /**
     * TranslationTest also plays this clip; the relative path resolves against the working
     * directory.
     */
    static final File CLIP = new File("src/test/media/clip.mp4");
    /**
     * A long, so products such as i * DAY and installedDaysAgo * DAY are computed in long
     * arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void localTabListsExistingVideosAndTapPlaysOne() throws Exception {
        File folder = temp.newFolder();
        FileUtils.copyFile(CLIP, new File(folder, "alpha.mp4"));
        FileUtils.copyFile(CLIP, new File(folder, "beta.mp4"));
        File gone = new File(folder, "gone.mp4");
        FileUtils.copyFile(CLIP, gone);
        // gone.mp4 is deleted after the folder is registered, so the list shows only the two files
        // that still exist.
        Robolectric.buildContentProvider(FolderMediaStore.class).create("media").get().add(folder);
        gone.delete();

        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        ListView list = Host.showList(picker, 0);

        // Rows read title, resolution and MIME type; the title is the file name without .mp4.
        assertEquals(Arrays.asList("alpha | 64x36 | video/mp4", "beta | 64x36 | video/mp4"),
                Host.rows(list));
        // Position 1 is beta.
        list.performItemClick(null, 1, 1);
        assertEquals("Local video played {}", ShadowLog.getLogsForTag("Answers").get(0).msg);
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // Writing the intent to a parcel and reading it back mimics delivery to another activity,
        // so the Video must survive parceling. The class loader is set so its Parcelable class can
        // be found when unparcelling.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        delivered.setExtrasClassLoader(Video.class.getClassLoader());
        Video video = delivered.getParcelableExtra(PlayerActivity.EXTRA_VIDEO);
        assertEquals(new File(folder, "beta.mp4").getAbsolutePath(), video.url);
        assertEquals("beta", video.title);
        assertEquals("64x36", video.resolution);
    }

    @Test
    public void recentTabListsTwentyNewestFirst() throws Exception {
        Robolectric.setupActivity(VideoPickerActivity.class).finish();
        // 22 rows are dated 0 to 21 days after the epoch. Newest first, the list holds movie 21
        // down to movie 2 and leaves out movies 0 and 1.
        for (int i = 0; i < 22; i++) {
            new Movie("/videos/" + i + ".mp4", null, 0, 0, 0, 1000, "video/mp4", "64x36",
                    "movie " + i, new Date(i * DAY)).save();
        }

        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        ListView list = Host.showList(picker, 2);

        assertEquals(20, list.getAdapter().getCount());
        assertEquals("movie 21 | 64x36 | video/mp4", Host.rows(list).get(0));
        assertEquals("movie 2 | 64x36 | video/mp4", Host.rows(list).get(19));
    }

    /**
     * Writes the rate library's stored launch count and install date. commit writes them at once,
     * before the next activity reads them.
     */
    private static void launchedBefore(int times, long installedDaysAgo) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putInt("android_rate_launch_times", times)
                .putLong("android_rate_install_date",
                        System.currentTimeMillis() - installedDaysAgo * DAY)
                .commit();
    }

    @Test
    public void ratePromptShowsOnEighthLaunchAfterFiveDaysOnly() throws Exception {
        // A new process: the prompt keeps the context of its first caller for the process.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Six earlier launches make this the seventh launch, so there is no prompt even though six
        // days have passed.
        launchedBefore(6, 6);
        Robolectric.buildActivity(VideoPickerActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This is the eighth launch, but the app was installed only four days ago, so there is
        // still no prompt.
        launchedBefore(7, 4);
        Robolectric.buildActivity(VideoPickerActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // On the eighth launch, six days after install, the prompt shows with the app's own title
        // and message.
        launchedBefore(7, 6);
        Robolectric.buildActivity(VideoPickerActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.rate_dialog_custom_title),
                shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(R.string.rate_dialog_custom_message),
                shadowOf(dialog).getMessage().toString());
    }
}
