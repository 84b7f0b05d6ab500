/*
 * Hosts three swipeable tabs for picking a video: local files, network (DLNA) devices and recently
 * watched videos. The fragments are created in onCreate and handed out by position through the
 * pager adapter. Selecting a tab records its position, so a back press on the network tab goes to
 * the DLNA fragment first. A picked video arrives through SelectionListener and opens the player,
 * and onCreate also sets up the rate-the-app prompt.
 */
package com.zalrevia.splayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import hotchemi.android.rate.AppRate;

public class VideoPickerActivity extends FragmentActivity implements SelectionListener {

    private class VideoPickerPagerAdapter extends FragmentPagerAdapter{
        VideoPickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0, 1 and 2 match the tab order added in addTabs; any other position falls back
         * to the local fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment result = localVideoFragment_;
            switch (position) {
                case 0:
                    result = localVideoFragment_;
                    break;
                case 1:
                    result = dlnaFragment_;
                    break;
                case 2:
                    result = recentVideoFragment_;
                    break;
            }
            return result;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * The provider type goes into the fragment's arguments, where VideoPickerFragment reads it to
     * choose its video provider.
     */
    private static VideoPickerFragment createVideoPickerFragment(int providerType) {
        VideoPickerFragment result = new VideoPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(VideoPickerFragment.LOADER_TYPE, providerType);
        result.setArguments(arguments);

        return result;
    }

    private void initAppRate() {
        // The dialog becomes eligible 5 days after install and after 8 launches, and the later
        // button postpones it by the remind interval; monitor() counts this launch before the
        // condition check below.
        AppRate.with(this)
                .setInstallDays(5)
                .setLaunchTimes(8)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setCancelable(true)
                .setMessage(R.string.rate_dialog_custom_message)
                .setTitle(R.string.rate_dialog_custom_title)
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);

        localVideoFragment_ = VideoPickerActivity.createVideoPickerFragment(
                VideoProviderFactory.PROVIDER_TYPE_LOCAL);
        recentVideoFragment_ = VideoPickerActivity.createVideoPickerFragment(
                VideoProviderFactory.PROVIDER_TYPE_RECENT);
        dlnaFragment_ = new DlnaFragment();
        addTabs();
        initAppRate();
    }

    private void addTabs() {
        VideoPickerPagerAdapter pagerAdapter = new VideoPickerPagerAdapter(getSupportFragmentManager());

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager builds tabs from the adapter's page titles, which this adapter does
        // not supply, so they are replaced by tabs with string-resource labels in the same order.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.local_device));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.network_devices));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.recent_videos));

        tabLayout.addOnTabSelectedListener(
                new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // The superclass call switches the pager to the chosen page.
                        super.onTabSelected(tab);
                        selectedTab_ = tab.getPosition();
                    }
                });
    }

    @Override
    public void onVideoSelected(Video video) {
        Intent intent = new Intent();
        intent.setClass(this, PlayerActivity.class);
        // The selected video travels to PlayerActivity under its EXTRA_VIDEO key.
        intent.putExtra(PlayerActivity.EXTRA_VIDEO, video);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // On the network tab the DLNA fragment gets back first. Default handling runs on the
        // other tabs, or when it returns false.
        if (selectedTab_ != 1 || !dlnaFragment_.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private VideoPickerFragment localVideoFragment_;
    private VideoPickerFragment recentVideoFragment_;
    private DlnaFragment dlnaFragment_;
    /**
     * Starts at 0, the local tab shown first.
     */
    private int selectedTab_ = 0;
}
