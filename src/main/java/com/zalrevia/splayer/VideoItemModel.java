/*
 * Adapts a Video to list-row fields: title, resolution and MIME type as the two descriptions, a
 * fixed file icon, and the video id as thumbnail id.
 */
package com.zalrevia.splayer;

import android.content.Context;

public class VideoItemModel implements CustomListItem {
    VideoItemModel(Video video) {
        video_ = video;
    }

    public Video getVideo() { return video_; }

    @Override
    public String getTitle() {
        return video_.title;
    }

    @Override
    public String getDescription(Context appContext) {
        return video_.resolution;
    }

    @Override
    public String getDescription2(Context appContext) {
        return video_.mime;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.ic_file;
    }

    @Override
    public Long getThumbnailId() {
        return video_.id;
    }

    private final Video video_;
}
