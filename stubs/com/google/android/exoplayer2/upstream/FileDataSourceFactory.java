// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;

/**
 * Reads local files, named by a path or a file: Uri.
 */
public final class FileDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                return new FileInputStream(uri.getPath());
            }
        };
    }
}
