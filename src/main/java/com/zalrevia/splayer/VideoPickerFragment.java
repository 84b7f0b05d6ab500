/*
 * Shows a list of videos from either the local or the recent provider, chosen by the LOADER_TYPE
 * argument. Once the activity exists it creates the provider and starts loading. Each delivered
 * list replaces the adapter, and a tapped row is logged as an analytics event and passed to the
 * host activity, which must implement SelectionListener.
 */
package com.zalrevia.splayer;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.List;

public class VideoPickerFragment extends ListFragment {

    /**
     * The name only labels analytics events; an unknown type throws, as it does in
     * VideoProviderFactory.
     */
    private void createLoaderName(int loaderType) {
        switch (loaderType){
            case VideoProviderFactory.PROVIDER_TYPE_LOCAL:
                loaderName_ = "Local";
                break;
            case VideoProviderFactory.PROVIDER_TYPE_RECENT:
                loaderName_ = "Recent";
                break;
            default:
                throw new IllegalArgumentException("unknown provider type");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        VideoProvider.Listener videoLoadListener = new VideoProvider.Listener() {
            @Override
            public void onVideosLoaded(List<Video> videos) {
                // Runs each time the provider delivers, building a fresh adapter instead of
                // updating the old one.
                ArrayList<CustomListItem> items = new ArrayList<>();
                for (Video video : videos) {
                    items.add(new VideoItemModel(video));
                }
                CustomListAdapter videoAdapter = new CustomListAdapter(
                        getActivity().getApplicationContext());
                videoAdapter.addAll(items);
                setListAdapter(videoAdapter);
                // Clicks are handled only after the first list has been shown.
                getListView().setOnItemClickListener(videoClickListener_);
            }
        };

        int loaderType = getArguments().getInt(LOADER_TYPE);
        videoProvider_ = VideoProviderFactory.create(getLoaderManager(), videoLoadListener,
                getActivity().getApplicationContext(), loaderType);
        // Unknown types already throw in the factory call above, so this only runs for the local
        // and recent types.
        createLoaderName(loaderType);
        videoProvider_.load();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter stays null until the first load finishes.
        if (getListAdapter() != null) {
            CustomListAdapter adapter = (CustomListAdapter) getListAdapter();
            adapter.onPause();
        }
    }

    private AdapterView.OnItemClickListener videoClickListener_ = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Answers.getInstance().logCustom(new CustomEvent(
                    String.format("%s video played", loaderName_) ));

            VideoItemModel selected = (VideoItemModel)getListAdapter().getItem(position);
            ((SelectionListener) getActivity()).onVideoSelected(selected.getVideo());
        }
    };

    public static final String LOADER_TYPE = "loader_type";

    private VideoProvider videoProvider_;
    private String loaderName_;
}
