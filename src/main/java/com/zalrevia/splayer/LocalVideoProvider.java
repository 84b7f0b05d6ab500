/*
 * Queries the MediaStore external video table through a CursorLoader and hands the listener a list
 * of Video objects, built only from rows whose file still exists on disk. load restarts the loader
 * so each call queries anew, and the loader is destroyed after each delivery, so every load gives
 * exactly one callback.
 */
package com.zalrevia.splayer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoProvider implements LoaderManager.LoaderCallbacks<Cursor>, VideoProvider {
    private static final int LOADER_ID = 0;

    private final LoaderManager loaderManager_;
    private final Listener listener_;
    private final Context appContext_;

    public LocalVideoProvider(LoaderManager loaderManager, Listener listener, Context appContext) {
        loaderManager_ = loaderManager;
        listener_ = listener;
        appContext_ = appContext;
    }

    @Override
    public void load() {
        // Restarting rather than initialising discards any earlier loader with this id, so a new
        // query always runs.
        loaderManager_.restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
       // A null projection returns every column, which covers the five columns read below.
       return new CursorLoader(appContext_,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<Video> videos = new ArrayList<>();

        if (null != data) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a
            // missing column fails the load instead of yielding bad data.
            int idColumn = data.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int pathColumn = data.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int titleColumn = data.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            int mimeTypeColumn = data.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
            int resolutionColumn = data.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION);

            while (data.moveToNext()) {
                String videoPath = data.getString(pathColumn);
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    long id = data.getLong(idColumn);
                    String title = data.getString(titleColumn);
                    String mimeType = data.getString(mimeTypeColumn);
                    String resolution = data.getString(resolutionColumn);
                    Video video = new Video(id, title, videoPath, mimeType, resolution);
                    videos.add(video);
                }
            }
        }

        // A null cursor still reaches the listener, as an empty list.
        listener_.onVideosLoaded(videos);
        // Destroying the loader after delivery stops it from calling back again when the content
        // changes.
        loaderManager_.destroyLoader(LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
