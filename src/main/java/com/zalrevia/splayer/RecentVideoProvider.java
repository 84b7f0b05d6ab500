/*
 * Loads up to twenty of the most recently viewed movies from the local database on a background
 * loader and hands them to a listener as Video objects. load() restarts the loader, the loader
 * queries and converts the rows, and onLoadFinished delivers the list to the listener,
 * substituting an empty list for null.
 */
package com.zalrevia.splayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.activeandroid.query.Select;
import com.zalrevia.splayer.model.Movie;

import java.util.ArrayList;
import java.util.List;

public class RecentVideoProvider implements VideoProvider, LoaderManager.LoaderCallbacks<List<Video>>  {

    public RecentVideoProvider(LoaderManager loaderManager,
                               Listener listener, Context appContext) {
        loaderManager_ = loaderManager;
        listener_ = listener;
        appContext_ = appContext;
    }

    @Override
    public void load() {
        // Restarting rather than initializing the loader discards any earlier result, so each call
        // runs the query again.
        loaderManager_.restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<Video>> onCreateLoader(int id, Bundle args) {
        return new RecentVideoLoader(appContext_);
    }

    @Override
    public void onLoadFinished(Loader<List<Video>> loader, List<Video> data) {
        // A null result becomes an empty list, so listeners can iterate without a null check.
        listener_.onVideosLoaded(  (data == null) ? new ArrayList<Video>() : data  );
    }

    @Override
    public void onLoaderReset(Loader<List<Video>> loader) {

    }

    private static class RecentVideoLoader extends AsyncTaskLoader<List<Video>> {
        public RecentVideoLoader(Context context) {
            super(context);
        }

        /**
         * Runs on the loader's background thread: rows are sorted newest viewing date first,
         * capped at MAX_COUNT, and copied field by field into Video objects.
         */
        private static List<Video> getRecentVideos() {
            List<Movie> movies = new Select()
                    .from(Movie.class)
                    .orderBy("viewing_date DESC")
                    .limit(MAX_COUNT)
                    .execute();
            List<Video> result = new ArrayList<>();
            for (Movie movie : movies) {
                result.add(new Video(movie.title, movie.movieFileName, movie.mime,
                        movie.resolution));
            }

            return result;
        }

        @Override
        protected void onStartLoading() {
            // No result is kept between starts, so every start triggers a fresh query.
            forceLoad();
        }

        @Override
        public List<Video> loadInBackground() {
            return getRecentVideos();
        }
    }

    private final LoaderManager loaderManager_;
    private final Listener listener_;
    private final Context appContext_;

    private static final int LOADER_ID = 1;
    private static final int MAX_COUNT = 20;
}
