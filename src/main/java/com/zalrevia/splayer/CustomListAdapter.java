/*
 * Shows media rows in a list and loads each row's thumbnail off the UI thread. getView binds text
 * and a placeholder icon right away. When the row has a thumbnail id, it queues a job on the
 * adapter's own looper thread, and that job posts the bitmap back through a UI-thread handler.
 * onPause must be called when the screen pauses so queued bitmap deliveries are dropped.
 */
package com.zalrevia.splayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomListAdapter extends ArrayAdapter<CustomListItem> {

    private final ThumbnailProvider thumbnailProvider_;
    private final LoopThread looperThread_;
    private final Handler uiHandler_;

    public CustomListAdapter(Context context) {
        // The resource id is -1 because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, -1);
        thumbnailProvider_ = new ThumbnailProvider(
                this.getContext().getApplicationContext());
        // Each adapter starts its own worker thread, so every adapter created needs onPause to
        // stop its pending work.
        looperThread_ = new LoopThread();
        looperThread_.start();
        // Created with no looper argument, the handler binds to the constructing thread, so the
        // adapter must be built on the UI thread for bitmaps to be set there.
        uiHandler_ = new Handler();
    }

    /**
     * GONE rather than INVISIBLE lets the row collapse when an item has no such line.
     */
    private static void setTextIfNotNull(TextView view,  String valueOrNull) {
        if (valueOrNull != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(valueOrNull);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Rows are recycled, so every field below is reset even when convertView is reused.
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext().getApplicationContext())
                    .inflate(R.layout.media_item, parent, false);
        }
        final CustomListItem item = getItem(position);
        final ImageView imageView = rowView.findViewById(R.id.icon);
        assert item != null;
        // The icon is set first as a placeholder and is replaced only if a thumbnail arrives.
        imageView.setImageResource(item.getIconResourceId());

        final TextView titleView = rowView.findViewById(R.id.title);
        final TextView descriptionView = rowView.findViewById(R.id.description);
        final TextView description2View = rowView.findViewById(R.id.description2);

        titleView.setText(item.getTitle());

        setTextIfNotNull(descriptionView, item.getDescription(
                getContext().getApplicationContext()));

        setTextIfNotNull(description2View, item.getDescription2(
                getContext().getApplicationContext()));

        final Long thumbnailId = item.getThumbnailId();
        // The tag records which thumbnail this row currently wants; a null id also clears any
        // earlier request.
        imageView.setTag(thumbnailId);

        if (item.getThumbnailId() != null) {
            looperThread_.post(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = thumbnailProvider_.getThumbnail(item.getThumbnailId());
                    if (bitmap != null) {
                        uiHandler_.post(new Runnable() {
                            @Override
                            public void run() {
                                // Drops results for recycled rows: if the row showed thumbnail 5
                                // and is then reused for thumbnail 9, its tag is 9, so a late
                                // bitmap for 5 fails this check and is discarded.
                                if (thumbnailId.equals(imageView.getTag())) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            });
        }

        return  rowView;
    }

    public void onPause() {
        looperThread_.reset();
        // Clears every pending post on the UI handler, so no bitmap queued before the pause is
        // applied afterwards.
        uiHandler_.removeCallbacksAndMessages(null);
    }
}
