/*
 * Searches a directory tree for files with the "srt" extension on a background AsyncTask. onResume
 * starts a scan only while no result has arrived, and onPause cancels a running one. The result is
 * stored in onPostExecute, and getSubtitles returns a copy of it, or an empty list before any scan
 * has finished.
 */
package com.zalrevia.splayer;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class ExtSubtitlesProvider {
    private final File root_;
    private FindSubtitlesAsyncTask task_;
    private Collection<File> subtitles_;

    public ExtSubtitlesProvider(File root) {
        root_ = root;
    }

    public void onResume() {
        if (null == subtitles_) {
            task_ = new FindSubtitlesAsyncTask();
            task_.execute(root_);
        }
    }

    public void onPause() {
        if (null != task_) {
            // A cancelled task never reaches onPostExecute, so subtitles_ stays null and the next
            // onResume starts a fresh scan.
            task_.cancel(false);
        }
    }

    private class FindSubtitlesAsyncTask extends AsyncTask<File, File, Collection<File>> {
        @Override
        protected Collection<File> doInBackground(File... params) {
            File rootDir = params[0];
            String[] ext = {"srt"};
            // The true flag makes the search recursive through every subdirectory of the root.
            return FileUtils.listFiles(rootDir, ext, true);
        }

        @Override
        protected void onPostExecute(Collection<File> files) {
            subtitles_ = files;
        }
    }

    public ArrayList<File> getSubtitles() {
        return (null != subtitles_) ? new ArrayList<>(subtitles_) : new ArrayList<File>();
    }
}
